/*
 * Lists three rarity levels, serialized as the lowercase names common, rare and unique.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Rarity {
    @SerialName("common") COMMON,
    @SerialName("rare") RARE,
    @SerialName("unique") UNIQUE,
}
