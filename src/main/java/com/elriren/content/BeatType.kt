/*
 * Beat kinds, written in JSON as scene, combat or ending.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BeatType {
    @SerialName("scene") SCENE,
    @SerialName("combat") COMBAT,
    @SerialName("ending") ENDING,
}
