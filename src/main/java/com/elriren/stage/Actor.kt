/*
 * Bundles one actor's stage data: identity, sprite and named animations, skeleton, side, player or
 * monster flags, statuses, and optional scene gauges.
 */
package com.elriren.stage

import com.elriren.content.SkeletonTag

/**
 * Equality and copy cover every field; omitted numbers default to zero, omitted optional
 * references to null, and omitted collections to empty.
 */
data class Actor(
    val id: String,
    val name: String,
    val spriteId: String?,
    val animations: Map<String, SpriteAnimation> = emptyMap(),
    val skeleton: SkeletonTag,
    val tags: List<String>,
    val side: Side,
    val isPlayer: Boolean,
    val isMonster: Boolean,
    val woundRank: Int = 0,
    val panicStatusId: String? = null,
    val statusIds: List<String> = emptyList(),
    val menace: Int = 0,
    val gauges: SceneGauges? = null,
    val figureHeight: Int = 0,
    val baseline: Int = 0,
)
