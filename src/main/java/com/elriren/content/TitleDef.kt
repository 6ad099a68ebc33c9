/*
 * Serializable record for one title definition; its eventTag field is read and written under the
 * key event_tag.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TitleDef(
    val id: String,
    val name: String,
    @SerialName("event_tag") val eventTag: String,
    val threshold: Int,
    val text: String,
)
