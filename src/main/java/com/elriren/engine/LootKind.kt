package com.elriren.engine

/**
 * Catégorie d'un butin tiré, qui dit comment le lire :
 * [GOLD] compte un [LootEntry.amount], [ITEM]/[POTION] désignent un [LootEntry.id].
 */
enum class LootKind { GOLD, ITEM, POTION }
