/*
 * Serializable action result: narration, goto target, and XP that defaults to zero.
 */
package com.elriren.content

import kotlinx.serialization.Serializable

@Serializable
data class ActionOutcome(
    val narration: String,
    val goto: String,
    val xp: Int = 0,
)
