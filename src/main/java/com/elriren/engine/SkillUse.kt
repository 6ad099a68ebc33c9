/*
 * Bundles a skill attempt's resulting usage counters with its outcome; only SPENT marks it spent.
 */
package com.elriren.engine

data class SkillUse(
    val usage: SkillUsage,
    val outcome: Outcome,
) {
    val spent: Boolean get() = outcome == Outcome.SPENT

    enum class Outcome {
        SPENT,
        REFUSED_ALREADY_USED,
        REFUSED_NOT_OWNED,
        REFUSED_UNKNOWN,
    }
}
