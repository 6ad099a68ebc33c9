package com.elriren.engine

import kotlinx.serialization.Serializable

// Per-session tally of how many times the owner has declined the skill
// suggested for a given skill id.
@Serializable
data class SkillRefusals(val countsBySkillId: Map<String, Int> = emptyMap()) {
    /** How many times the owner has refused this skill so far in
     *  this session. Returns 0 for an unknown / unmarked skill so
     *  callers can gate on `> 0` without first checking map
     *  membership. */
    fun timesRefused(skillId: String): Int = countsBySkillId[skillId] ?: 0

    /** True iff the skill has been refused at least
     *  [SKILL_REFUSALS_BEFORE_EXCLUSION] times. */
    fun isExcluded(skillId: String): Boolean =
        timesRefused(skillId) >= Tunables.SKILL_REFUSALS_BEFORE_EXCLUSION
}
