package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Qui le coup spécial d'un monstre vise. */
@Serializable
enum class SpecialMoveTargeting {
    @SerialName("all") ALL,
    @SerialName("leader") LEADER,
    @SerialName("random") RANDOM,
    @SerialName("fewest_successes") FEWEST_SUCCESSES,
}
