package com.elriren.engine

/**
 * Loot de combat et de fouille. Ce module ne fait que PIOCHER, à partir d'une [LootTable] et d'un
 * [Rng] injecté.
 */
object Loot {
    fun fromMonster(table: LootTable, menace: Int, tags: List<String>, rng: Rng): LootDrop {
        // Menace is looked up as a string key; each tag then adds its own independent draw.
        var drop = drawFrom(table.entries(LootAxis.MENACE, menace.toString()), rng)
        for (tag in tags) {
            drop = drop + drawFrom(table.entries(LootAxis.TAG, tag), rng)
        }
        return drop
    }

    fun fromSearch(table: LootTable, locationKey: String, rng: Rng): LootDrop {
        return drawFrom(table.entries(LootAxis.LOCATION, locationKey), rng)
    }

    private fun drawFrom(entries: List<LootEntry>, rng: Rng): LootDrop {
        // Entries with zero or negative weight are never drawn.
        val vivantes = entries.filter { it.weight > 0 }
        val tiree = when (vivantes.size) {
            0 -> return LootDrop()
            1 -> vivantes.single()
            else -> {
                // Tirage pondéré : on retranche les poids jusqu'à épuiser le jet.
                val total = vivantes.sumOf { it.weight }
                var reste = rng.roll(total)
                // Example: weights 2 and 3 give a total of 5; a roll of 1 or 2 picks the first
                // entry, and 3 to 5 picks the second.
                vivantes.first { entrée ->
                    reste -= entrée.weight
                    reste <= 0
                }
            }
        }
        return when (tiree.kind) {
            LootKind.GOLD -> LootDrop(gold = tiree.amount)
            // Un `id` absent serait une table mal écrite, pas une condition où l'on doit s'effondrer :
            // on n'invente pas d'objet, la prise reste vide.
            LootKind.ITEM -> tiree.id?.let { LootDrop(itemIds = listOf(it)) } ?: LootDrop()
            LootKind.POTION -> tiree.id?.let { LootDrop(potionIds = listOf(it)) } ?: LootDrop()
        }
    }
}
