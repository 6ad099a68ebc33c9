package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Durée d'un statut dans la pile. */
@Serializable
enum class StatusDuration {
    /**
     * The serial names are the stored form, so changing them breaks existing saved data, while
     * renaming the constants does not.
     */
    @SerialName("scene") SCENE,
    @SerialName("session") SESSION,
    @SerialName("until_healed") UNTIL_HEALED,
}
