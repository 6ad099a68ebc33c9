/*
 * Describes one quest for kotlinx.serialization, mapping the snake_case keys location_id and
 * complication_table onto properties, with rewards keyed by EndingType.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuestDef(
    val requester: String,
    @SerialName("location_id") val locationId: String,
    val objective: String,
    val obstacle: String,
    @SerialName("complication_table") val complicationTable: TableFamily,
    val rewards: Map<EndingType, String>,
    val consequence: String,
)
