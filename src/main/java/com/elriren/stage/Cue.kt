package com.elriren.stage

import com.elriren.engine.CheckOutcome
import com.elriren.engine.Ladder
import com.elriren.engine.RollMode
import com.elriren.engine.Stat

/**
 * Discrete visual moments played by the Stage.
 */
sealed class Cue {
    /** How long this cue is held before the next plays. */
    abstract val durationMs: Long

    /** A stat check resolves: the kept roll against the threshold, with its outcome. */
    data class Roll(val actorName: String, val kept: Int, val threshold: Int, val outcome: CheckOutcome) : Cue() {
        override val durationMs = 900L
    }

    /** A hit lands. */
    data class Strike(val actorName: String) : Cue() { override val durationMs = 450L }

    /** An actor falls. */
    data class Fall(val actorName: String) : Cue() { override val durationMs = 900L }

    /** A wound worsens, optionally with a status. */
    data class Wound(val actorName: String, val ladder: Ladder, val statusId: String?) : Cue() {
        override val durationMs = 750L
    }

    /** A check is announced before it is rolled. */
    data class Announce(val actorName: String, val stat: Stat, val threshold: Int, val mode: RollMode) : Cue() {
        /**
         * An Announce followed by its Roll holds 900 + 900 = 1800 ms, as long as one Say.
         */
        override val durationMs = 900L
    }

    /** An actor uses a named skill. */
    data class Skill(val actorName: String, val skillName: String, val text: String) : Cue() {
        override val durationMs = 1200L
    }

    /** A banner of the given kind, with an optional label. */
    data class Banner(val kind: BannerKind, val label: String? = null) : Cue() {
        /**
         * Banner holds 1400 ms, longer than any cue except Say.
         */
        override val durationMs = 1400L
    }

    /** XP gained and the new total. */
    data class Gain(val xp: Int, val total: Int) : Cue() { override val durationMs = 700L }

    /** An actor wins outright. */
    data class AutoWin(val actorName: String) : Cue() { override val durationMs = 900L }

    /** A line of dialogue spoken by an actor. */
    data class Say(val actorName: String, val text: String) : Cue() { override val durationMs = 1800L }

    /** A line of narration, optionally with a speaker. */
    data class Narrate(val text: String, val speaker: String?, val kind: NarrationKind) : Cue() {
        /**
         * Declared in the body, not the constructor, so it is left out of equals, hashCode and
         * copy(), and a copy starts again at 0. Only code inside Narrate can change it; at 0 the
         * cue adds no hold.
         */
        override var durationMs: Long = 0
            private set
    }
}
