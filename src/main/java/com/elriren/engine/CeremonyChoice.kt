package com.elriren.engine

/** One player-visible grant inside a ceremony. */
sealed class CeremonyChoice {
    /**
     * As data classes, two choices naming the same skill or stat are equal.
     */
    data class LearnSkill(val skillId: String) : CeremonyChoice()

    data class RaiseStat(val stat: Stat) : CeremonyChoice()
}
