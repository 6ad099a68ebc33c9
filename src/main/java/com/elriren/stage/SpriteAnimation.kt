package com.elriren.stage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional animation block on a [SpriteDef]: [asset] is a sprite-sheet split
 * into [frames] frames of [frameWidth]×[frameHeight], played at [fps].
 */
@Serializable
data class SpriteAnimation(
    val asset: String,
    val frames: Int,
    @SerialName("frame_width") val frameWidth: Int,
    @SerialName("frame_height") val frameHeight: Int,
    val fps: Double = 10.0,
    /** Whether the animation loops rather than playing once. */
    val loop: Boolean = false,
)
