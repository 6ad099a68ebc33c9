package com.elriren.stage

import kotlinx.serialization.Serializable

/** An icon that can be looked up by its tags. */
@Serializable
data class IconDef(
    val id: String,
    val tags: List<String>,
    val asset: String,
    val size: Int = 32,
)
