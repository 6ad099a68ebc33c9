package com.elriren.stage

/**
 * Lookup over the loaded icon library by tag.
 */
class IconCatalog(val icons: List<IconDef>) {

    /** The first icon tagged both "card" and the given card id. */
    fun forCard(cardId: String): IconDef? =
        icons.firstOrNull { "card" in it.tags && cardId in it.tags }

    /** The first icon tagged both "item" and the given item id. */
    fun forItem(itemId: String): IconDef? =
        icons.firstOrNull { "item" in it.tags && itemId in it.tags }
}
