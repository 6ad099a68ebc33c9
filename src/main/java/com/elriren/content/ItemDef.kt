package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.Frequency
import com.elriren.engine.ItemInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization: omitted keys take the defaults below, and three fields read
 * snake_case keys. toInfo turns tags and forbidden classes into sets, so order and duplicates are
 * lost, e.g. ["fire", "fire"] becomes {"fire"}.
 */
@Serializable
data class ItemDef(
    val id: String,
    val name: String,
    @SerialName("article_name") val articleName: String? = null,
    val type: ItemType,
    val hands: Int = 1,
    val verb: ItemVerbDef? = null,
    val drawback: Effect? = null,
    val tags: List<String> = emptyList(),
    @SerialName("forbidden_classes") val forbiddenClasses: List<String> = emptyList(),
    val rarity: Rarity = Rarity.COMMON,
    val quirky: Boolean = false,
    val tier: Int = 1,
    val price: Int = 0,
    val text: String = "",
    @SerialName("icon_id") val iconId: String? = null,
) {
    /** The form the item is used in: article_name when defined, falling back to name. */
    val displayForm: String get() = articleName ?: name

    // Engine-side view of this item; without a verb it is at-will and not passive
    fun toInfo(): ItemInfo = ItemInfo(
        id = id,
        hands = hands,
        verbId = verb?.id,
        verbStat = verb?.stat,
        verbEffect = verb?.effect,
        verbFrequency = verb?.frequency ?: Frequency.AT_WILL,
        verbIsPassive = verb?.passive ?: false,
        tags = tags.toSet(),
        forbiddenClasses = forbiddenClasses.toSet(),
        price = price,
    )
}
