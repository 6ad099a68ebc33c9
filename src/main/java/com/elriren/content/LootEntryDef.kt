/*
 * One deserialized loot entry, defaulting to no id, amount 0 and weight 1, that converts field by
 * field into the engine's entry.
 */
package com.elriren.content

import com.elriren.engine.LootEntry
import com.elriren.engine.LootKind
import kotlinx.serialization.Serializable

@Serializable
data class LootEntryDef(
    val kind: LootKindDef,
    val id: String? = null,
    val amount: Int = 0,
    val weight: Int = 1
) {
    fun toEntry(): LootEntry = LootEntry(
        kind = when (kind) {
            LootKindDef.GOLD -> LootKind.GOLD
            LootKindDef.ITEM -> LootKind.ITEM
            LootKindDef.POTION -> LootKind.POTION
        },
        id = id,
        amount = amount,
        weight = weight
    )
}
