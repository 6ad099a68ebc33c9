package com.elriren.stage

import com.elriren.content.SkeletonTag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A sprite definition: the skeleton it poses with, its tags, the optional
 * asset, and the animations it can play, keyed by name.
 *
 * [minLevel] defaults to 1; the figure geometry fields
 * ([figureHeight], [baseline], [figureLeft], [figureWidth]) default to 0.
 */
@Serializable
data class SpriteDef(
    val id: String,
    val tags: List<String>,
    val skeleton: SkeletonTag,
    val asset: String? = null,
    val animations: Map<String, SpriteAnimation> = emptyMap(),
    @SerialName("min_level") val minLevel: Int = 1,
    @SerialName("figure_height") val figureHeight: Int = 0,
    val baseline: Int = 0,
    @SerialName("figure_left") val figureLeft: Int = 0,
    @SerialName("figure_width") val figureWidth: Int = 0,
)
