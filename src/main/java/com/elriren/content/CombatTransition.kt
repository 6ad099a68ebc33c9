package com.elriren.content

import kotlinx.serialization.Serializable

/**
 * Where combat goes when it ends.
 */
@Serializable
data class CombatTransition(
    /** Key of the outcome this transition leads to. */
    val goto: String,
    val narration: String = "",
    /** XP awarded with this transition. */
    val xp: Int = 0
)
