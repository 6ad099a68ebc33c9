/*
 * Holds one skirmish encounter as a kotlinx.serialization model: its text fields, a list of
 * SkirmishAction choices, and reward and ending text keyed by EndingType.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkirmishTemplate(
    val id: String,
    val title: String,
    val requester: String,
    val objective: String,
    val obstacle: String,
    val consequence: String,
    @SerialName("ambiance_tags")
    val ambianceTags: List<String> = emptyList(),
    val opening: String,
    val actions: List<SkirmishAction>,
    @SerialName("combat_ready")
    val combatReady: String,
    @SerialName("combat_ambushed")
    val combatAmbushed: String,
    val rewards: Map<EndingType, String>,
    val endings: Map<EndingType, String>,
)
