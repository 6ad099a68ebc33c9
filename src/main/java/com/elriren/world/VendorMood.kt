package com.elriren.world

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * L'humeur d'un marchand, identifiée dans le JSON par son `jsonId`.
 */
@Serializable
enum class VendorMood(val jsonId: String) {
    @SerialName("neutral") NEUTRAL("neutral"),
    @SerialName("vexed") VEXED("vexed"),
    @SerialName("softened") SOFTENED("softened"),
    @SerialName("robbed") ROBBED("robbed"),
    @SerialName("delighted") DELIGHTED("delighted"),
    ;

    companion object {
        /** Indexé une fois pour toutes : `fromJsonId` n'est pas une recherche linéaire. */
        private val byJsonId = entries.associateBy { it.jsonId }

        /** Résolution d'un id stocké. `null` = id inconnu. */
        fun fromJsonId(id: String): VendorMood? = byJsonId[id]
    }
}
