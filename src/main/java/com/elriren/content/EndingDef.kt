/*
 * Serializable ending record holding its type, its text and a beat id read from key beat_id.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EndingDef(
    val type: EndingType,
    @SerialName("beat_id") val beatId: String,
    val text: String,
)
