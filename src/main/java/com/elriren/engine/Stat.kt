package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Les cinq caractéristiques d'un héros ; l'ordre de déclaration départage les égalités. */
@Serializable
enum class Stat {
    @SerialName("courage") COURAGE,
    @SerialName("muscles") MUSCLES,
    @SerialName("dexterity") DEXTERITY,
    @SerialName("brains") BRAINS,
    @SerialName("banter") BANTER,
}
