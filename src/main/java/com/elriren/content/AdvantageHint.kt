/*
 * Two-valued hint, serialized as the lowercase names advantage and disadvantage.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AdvantageHint {
    @SerialName("advantage") ADVANTAGE,
    @SerialName("disadvantage") DISADVANTAGE,
}
