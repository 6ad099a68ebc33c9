package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Loot tables, keyed three ways: by menace, by tag and by location. Each key
// maps to the weighted entries that can be rolled for it.
@Serializable
data class LootDef(
    @SerialName("by_menace") val byMenace: Map<String, List<LootEntryDef>> = emptyMap(),
    @SerialName("by_tag") val byTag: Map<String, List<LootEntryDef>> = emptyMap(),
    @SerialName("by_location") val byLocation: Map<String, List<LootEntryDef>> = emptyMap()
)
