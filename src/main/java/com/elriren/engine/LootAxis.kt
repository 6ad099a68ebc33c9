package com.elriren.engine

/**
 * Axes d'interrogation de la table de loot.
 */
enum class LootAxis {
    /** Menace du monstre. */
    MENACE,

    /** Tag du monstre. */
    TAG,

    /** Lieu fouillé, interrogé par [Loot.fromSearch]. */
    LOCATION,
}
