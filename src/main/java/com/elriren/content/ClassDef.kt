/*
 * Describes a character class loaded with kotlinx.serialization from snake_case keys, with skill
 * pools keyed by the decimal string of each tier.
 */
package com.elriren.content

import com.elriren.engine.StatRoles
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, name, stat_roles and assumed_flaw are required; missing lists and maps default to
 * empty, so poolForTier(3) returns an empty list when there is no "3" key.
 */
@Serializable
data class ClassDef(
    val id: String,
    val name: String,
    @SerialName("stat_roles") val statRoles: StatRoles,
    @SerialName("assumed_flaw") val assumedFlaw: Flaw,
    val hooks: List<String> = emptyList(),
    @SerialName("forbidden_item_tags") val forbiddenItemTags: List<String> = emptyList(),
    @SerialName("kit_skill_ids") val kitSkillIds: List<String> = emptyList(),
    @SerialName("skill_pools") val skillPools: Map<String, List<String>> = emptyMap(),
    @SerialName("starting_item_ids") val startingItemIds: List<String> = emptyList(),
) {
    /** Skill IDs eligible at a given tier. */
    fun poolForTier(tier: Int): List<String> = skillPools[tier.toString()] ?: emptyList()
}
