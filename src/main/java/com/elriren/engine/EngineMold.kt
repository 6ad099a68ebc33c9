package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Le *moule* d'un pouvoir = l'ACTE élémentaire que le moteur sait résoudre. [jsonId] est l'identifiant
 * du moule dans le JSON du monde.
 */
@Serializable
enum class EngineMold(val jsonId: String) {
    @SerialName("fuir") FLEE("fuir"),
    @SerialName("potion") POTION("potion");

    companion object {
        /**
         * Built once from entries; fromJsonId returns null for an unknown id instead of throwing.
         */
        private val byJsonId = entries.associateBy { it.jsonId }
        fun fromJsonId(id: String): EngineMold? = byJsonId[id]
    }
}
