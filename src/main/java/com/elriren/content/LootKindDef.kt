/*
 * Lists the loot payload kinds; kotlinx.serialization reads and writes each by its lowercase
 * serial name.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Loot payload type. */
@Serializable
enum class LootKindDef {
    @SerialName("gold") GOLD,
    @SerialName("item") ITEM,
    @SerialName("potion") POTION,
}
