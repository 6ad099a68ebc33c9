package com.elriren.content

import com.elriren.engine.UniversalMold
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Weakness entry, serialized as `{ "discover_by": <mold>, "text": "..." }`.
 * [discoverBy] is the mold that reveals the weakness; [text] is its description.
 */
@Serializable
data class WeaknessDef(
    @SerialName("discover_by") val discoverBy: UniversalMold,
    val text: String
)
