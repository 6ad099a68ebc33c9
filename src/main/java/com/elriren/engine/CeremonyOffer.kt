package com.elriren.engine

/**
 * The pool offered by one Ceremony. Drawn and circumstance skills are one list: every bearer
 * chooses from exactly the same skill-ID snapshot.
 */
data class CeremonyOffer(val skillChoices: List<CeremonyChoice.LearnSkill>, val statChoices: List<CeremonyChoice.RaiseStat>) {
    /**
     * Skills always come before stats in this list.
     */
    val choices: List<CeremonyChoice>
        get() = skillChoices + statChoices

    val offersStatIncrease: Boolean
        get() = statChoices.isNotEmpty()

    /**
     * True only when both skills and stats are empty.
     */
    val isEmpty: Boolean
        get() = choices.isEmpty()
}
