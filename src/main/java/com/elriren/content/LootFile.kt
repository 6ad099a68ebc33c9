package com.elriren.content

import kotlinx.serialization.Serializable

/** Wrapper so a loot file has a top-level `loot` element. */
@Serializable
data class LootFile(val loot: LootDef)
