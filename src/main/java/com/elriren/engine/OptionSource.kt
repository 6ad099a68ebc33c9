package com.elriren.engine

import kotlinx.serialization.Serializable

/** Where a combat option came from, for the card and for traceability. */
@Serializable
enum class OptionSource {
    /** The player's own passive skill becomes an action the turn it matters. */
    SKILL,

    /** An active verb on a carried item. */
    ITEM_VERB,

    /** Universal mold instantiated with the encounter's numbers. */
    UNIVERSAL,

    /** A label wrapped around a universal mold. */
    IMPROVISATION,

    /** Flee or potion, annexed by the engine. */
    ENGINE_ANNEX,
}
