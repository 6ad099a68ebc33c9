package com.elriren.engine

/**
 * Une table de loot, interrogée par axe et par clé.
 */
fun interface LootTable {
    /** Les entrées du sous-tableau désigné par [axis] et [key]. */
    fun entries(axis: LootAxis, key: String): List<LootEntry>
}
