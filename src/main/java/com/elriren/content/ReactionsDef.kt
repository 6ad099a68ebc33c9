/*
 * Holds reaction settings decoded by kotlinx.serialization from snake_case keys; missing keys take
 * the declared defaults, so the flee ratio becomes null.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionsDef(
    @SerialName("flee_at_gauge_ratio")
    val fleeAtGaugeRatio: Double? = null,
    @SerialName("flee_only_if_weaker")
    val fleeOnlyIfWeaker: Boolean = true,
    val negotiates: Boolean = false,
    val finisher: Boolean = false,
)
