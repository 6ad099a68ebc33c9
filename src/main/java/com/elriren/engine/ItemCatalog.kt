package com.elriren.engine

/**
 * Le contrat minimal dont le gestionnaire de main a besoin pour lire les items.
 */
fun interface ItemCatalog {
    /** L'item, ou null si l'id est inconnu. */
    fun item(itemId: String): ItemInfo?
}
