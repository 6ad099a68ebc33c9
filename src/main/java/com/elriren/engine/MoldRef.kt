package com.elriren.engine

/**
 * A resolved mold, for use at roll time.
 *
 * Flee and potions are engine actions, annexed by [Molds.engineAnnexes] on the strength of
 * engine facts. Help is a universal mold that resolves first; wait rolls nothing.
 */
sealed interface MoldRef {
    /**
     * Universal and Engine derive this from the mold's jsonId; Skill and ItemVerb keep the raw id
     * they were resolved from.
     */
    val id: String

    /** A universal mold by its fixed id. */
    data class Universal(val mold: UniversalMold) : MoldRef {
        override val id: String get() = mold.jsonId
    }

    /** An annexed engine action. */
    data class Engine(val mold: EngineMold) : MoldRef {
        override val id: String get() = mold.jsonId
    }

    /** A passive skill, resolved against the skills this turn offered. */
    data class Skill(override val id: String) : MoldRef

    /** A held item's verb. */
    data class ItemVerb(override val id: String) : MoldRef
}
