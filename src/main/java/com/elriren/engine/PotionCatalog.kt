package com.elriren.engine

/**
 * Où demander une potion par son id.
 */
fun interface PotionCatalog {
    /**
     * The return type is non-null, so an unknown id can't come back as null here.
     */
    fun info(potionId: String): PotionInfo
}
