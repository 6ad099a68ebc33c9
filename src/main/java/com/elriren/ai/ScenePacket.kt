/*
 * Serializable scene input: arbiter text, string values, optional gag list and sentence cap.
 */
package com.elriren.ai

import kotlinx.serialization.Serializable

@Serializable
data class ScenePacket(
    val arbiterText: String,
    val values: Map<String, String>,
    val activeGags: List<String> = emptyList(),
    val maxSentences: Int,
)
