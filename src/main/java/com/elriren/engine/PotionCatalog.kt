package com.elriren.engine

/**
 * Où demander une potion par son id.
 */
fun interface PotionCatalog {
    /** Null for an unknown id. */
    fun info(potionId: String): PotionInfo?
}
