/*
 * Serializable beat record decoded from JSON with snake_case keys location_id and monster_ids;
 * only id, locationId and narration lack defaults.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A beat with no type field decodes as a scene.
 */
@Serializable
data class BeatDef(
    val id: String,
    @SerialName("location_id") val locationId: String,
    val type: BeatType = BeatType.SCENE,
    val narration: String,
    val actions: List<ActionDef> = emptyList(),
    val keywords: Map<String, String> = emptyMap(),
    @SerialName("monster_ids") val monsterIds: List<String> = emptyList(),
    val victory: CombatTransition? = null,
    val defeat: CombatTransition? = null,
)
