/*
 * Pairs an event tag, serialized under the key event_tag, with an integer threshold; both keys are
 * required.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillCircumstanceDef(
    @SerialName("event_tag") val eventTag: String,
    val threshold: Int,
)
