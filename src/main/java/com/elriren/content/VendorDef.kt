package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A vendor, either a merchant or a scientist (see [VendorKindDef]).
 */
@Serializable
data class VendorDef(
    val id: String,
    val name: String,
    /** The name with its article; when absent, [displayForm] falls back to [name]. */
    @SerialName("article_name") val articleName: String? = null,
    val kind: VendorKindDef,
    /** Sprite keys for this vendor. */
    @SerialName("sprite_tags") val spriteTags: List<String> = emptyList(),
    val quirk: String,
    @SerialName("approach_moods") val approachMoods: Map<String, String> = emptyMap(),
    /** Catalogue entries, each a list of ware ids. */
    val catalog: Map<String, List<String>> = emptyMap(),
    val lines: Map<String, List<String>> = emptyMap(),
) {
    /** [articleName], falling back to [name]. */
    val displayForm: String get() = articleName ?: name
}
