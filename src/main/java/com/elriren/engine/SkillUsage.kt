package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Per-session counters for spent Skill usage, kept per scene and per
 * session and keyed by skill id.
 */
@Serializable
data class SkillUsage(
    val usesThisScene: Map<String, Int> = emptyMap(),
    val usesThisSession: Map<String, Int> = emptyMap(),
) {
    /**
     * Unrecorded skills count as zero uses, so callers need no map membership check.
     */
    fun sceneUses(skillId: String): Int = usesThisScene[skillId] ?: 0
    fun sessionUses(skillId: String): Int = usesThisSession[skillId] ?: 0
}
