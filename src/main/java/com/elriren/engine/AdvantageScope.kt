package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How long granted advantage lasts: only for the next action, or for the whole next wave.
 */
@Serializable
enum class AdvantageScope {
    /**
     * The serial names are the stored values, so renaming constants keeps saved data readable.
     */
    @SerialName("next_action") NEXT_ACTION,
    @SerialName("next_wave") NEXT_WAVE,
}
