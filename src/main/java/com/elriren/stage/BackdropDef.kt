package com.elriren.stage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Backdrop: an id, its tags, a list of layers, plus an optional tint with its alpha
 * and the source it came from.
 */
@Serializable
data class BackdropDef(
    val id: String,
    val tags: List<String>,
    val layers: List<BackdropLayer> = emptyList(),
    val tint: String? = null,
    @SerialName("tint_alpha") val tintAlpha: Float = 0f,
    val source: String = "",
)
