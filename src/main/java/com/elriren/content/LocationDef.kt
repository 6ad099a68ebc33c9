package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let content files omit these optional keys.
 */
@Serializable
data class LocationDef(
    val id: String,
    val name: String,
    val text: String,
    @SerialName("ambiance_tags") val ambianceTags: List<String> = emptyList(),
    /** Full grammatical subject: "the river", "the Rift Mouth". Falls back to [name] if null. */
    @SerialName("article_name") val articleName: String? = null,
    /** ID of a pre-existing NPC who starts at this location. */
    val npc: String? = null
) {
    /**
     * Has no backing field, so serialization neither writes nor expects it.
     */
    val displayForm: String get() = articleName ?: name
}
