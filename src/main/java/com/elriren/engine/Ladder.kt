package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Les deux échelles d'un Aventurier : **Blessures** et **Panique**.
 */
@Serializable
enum class Ladder {
    /**
     * These lowercase names are the serialized form; renaming them breaks stored data.
     */
    @SerialName("wound")
    WOUND,
    @SerialName("panic")
    PANIC,
}
