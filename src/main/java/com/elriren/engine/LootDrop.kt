/*
 * Holds one loot result of gold, item ids and potion ids, which separate draws merge together
 * through plus.
 */
package com.elriren.engine

/**
 * Le loot tiré : or, objets et potions.
 */
data class LootDrop(
    val gold: Int = 0,
    val itemIds: List<String> = emptyList(),
    val potionIds: List<String> = emptyList(),
) {
    val isEmpty: Boolean get() = gold == 0 && itemIds.isEmpty() && potionIds.isEmpty()

    /**
     * Sums gold and concatenates both lists in order, keeping duplicates; fromMonster uses this to
     * add each tag's draw to the menace draw.
     */
    operator fun plus(other: LootDrop) = LootDrop(
        gold = gold + other.gold,
        itemIds = itemIds + other.itemIds,
        potionIds = potionIds + other.potionIds,
    )
}
