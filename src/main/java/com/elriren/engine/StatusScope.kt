package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Scope d'application d'un status : à qui the status can être attaché.
 *
 *  - `HERO` → héros
 *  - `MONSTER` → monstre
 *  - `BOTH` → les deux
 */
@Serializable
enum class StatusScope {
    /**
     * Serialized data holds these SerialName strings, so changing one stops existing data from
     * decoding.
     */
    @SerialName("hero") HERO,
    @SerialName("monster") MONSTER,
    @SerialName("both") BOTH,
}
