/*
 * Lists the universal action molds, each tied to a lowercase French JSON id that serves both as
 * its kotlinx.serialization name and as the key of a lookup map. fromJsonId returns the matching
 * entry, or null for an unknown id.
 */
package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UniversalMold(val jsonId: String) {
    @SerialName("frapper") STRIKE(jsonId = "frapper"),
    @SerialName("ruser") TRICK(jsonId = "ruser"),
    @SerialName("parler") TALK(jsonId = "parler"),
    @SerialName("reflechir") THINK(jsonId = "reflechir"),
    @SerialName("observer") OBSERVE(jsonId = "observer"),
    @SerialName("attendre") WAIT(jsonId = "attendre"),
    @SerialName("aider") HELP(jsonId = "aider"),
    @SerialName("improviser") IMPROVISE(jsonId = "improviser"),
    @SerialName("chaparder") PILFER(jsonId = "chaparder"),
    ;

    companion object {
        private val byJsonId = UniversalMold.entries.associateBy { it.jsonId }
        fun fromJsonId(id: String): UniversalMold? = byJsonId[id]
    }
}
