package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Category of an item, serialized under a lowercase name.
 */
@Serializable
enum class ItemType {
    /**
     * Data matches these lowercase serial names, not the Kotlin constant names.
     */
    @SerialName("weapon") WEAPON,
    @SerialName("shield") SHIELD,
    @SerialName("instrument") INSTRUMENT,
    @SerialName("tool") TOOL,
}
