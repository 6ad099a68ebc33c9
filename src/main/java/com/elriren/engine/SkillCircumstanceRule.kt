package com.elriren.engine

/**
 * How many circumstances count toward a Skill: [threshold] occurrences of [eventTag] mark the
 * [skillId] Skill. The threshold must be at least 1.
 */
data class SkillCircumstanceRule(
    val skillId: String,
    val eventTag: String,
    val threshold: Int,
) {
    init {
        // A zero or negative threshold throws at construction time.
        require(threshold >= 1) { "un seuil de circonstance vaut au moins 1 : $threshold" }
    }
}
