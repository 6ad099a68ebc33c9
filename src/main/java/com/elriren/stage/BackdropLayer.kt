package com.elriren.stage

import kotlinx.serialization.Serializable

/**
 * One layer of a Backdrop: the [asset] it shows and its [depth].
 */
@Serializable
data class BackdropLayer(
    val asset: String,
    val depth: Float = 0f,
)
