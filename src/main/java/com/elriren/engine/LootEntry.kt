package com.elriren.engine

/** Une entrée de butin d'un sous-tableau. [amount] ne vaut que pour l'or ; [id] pour un item ou une potion. */
data class LootEntry(
    val kind: LootKind,
    val id: String? = null,
    val amount: Int = 0,
    val weight: Int = 1,
)
