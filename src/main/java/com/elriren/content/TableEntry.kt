package com.elriren.content

import com.elriren.engine.Effect
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A table row. Rows may have **no** effect, an effect, an `ends_scene`, or both.
 */
@Serializable
data class TableEntry(
    val id: String,
    val text: String,
    val tags: List<String> = emptyList(),
    val effect: Effect? = null,
    @SerialName("ends_scene") val endsScene: Boolean = false,
)
