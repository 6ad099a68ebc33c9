package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Fréquence d'usage d'une compétence ou d'un verbe d'objet. */
@Serializable
enum class Frequency {
    @SerialName("at_will") AT_WILL,
    @SerialName("per_scene") PER_SCENE,
    @SerialName("per_session") PER_SESSION,
}
