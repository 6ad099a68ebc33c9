package com.elriren.engine

/**
 * Mécanique pure de la vague, agnostique écran : pas d'affichage de dés, juste le planning de
 * résolution.
 */
object Wave {

    /** Ouvre la vague N. [heroIdsAtTable] = les Garçons assis à table ; [outOfSceneHeroIds] = absents. */
    fun open(heroIdsAtTable: List<String>, outOfSceneHeroIds: Set<String> = emptySet(), index: Int = 1): WaveState =
        WaveState(index = index, heroIdsAtTable = heroIdsAtTable, outOfSceneHeroIds = outOfSceneHeroIds)

    /**
     * Pose le choix d'un Garçon dans la vague. Un nouveau choix remplace l'action précédente du
     * même Garçon, et une potion (annexe) ne peut jamais être posée comme Action.
     */
    fun submit(state: WaveState, choice: WaveChoice): WaveSubmission = when {
        // Check order matters. A closed wave refuses every hero as closed, and the membership
        // check runs before the out-of-scene check.
        state.isClosed -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_WAVE_CLOSED)
        choice.heroId !in state.heroIdsAtTable -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_UNKNOWN_HERO)
        choice.heroId in state.outOfSceneHeroIds -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_OUT_OF_SCENE)
        isPotionAnnex(choice.mold) ->
            WaveSubmission(state, WaveSubmission.Outcome.REFUSED_POTION_AS_ACTION)
        else -> {
            // This is read before the copy, so REPLACED means the hero had already posed a choice
            // in this wave.
            val replaced = choice.heroId in state.choices
            val next = state.copy(choices = state.choices + (choice.heroId to choice))
            // The returned state may already be closed by this very submission.
            WaveSubmission(closeIfComplete(next), if (replaced) WaveSubmission.Outcome.REPLACED else WaveSubmission.Outcome.ACCEPTED)
        }
    }

    /** La potion est un ANNEXE de vague : elle ne consomme PAS l'unique action du tour. */
    fun drinkPotion(
        state: WaveState,
        heroId: String,
        potionId: String,
        potionsPerWave: Int = Tunables.POTIONS_PER_WAVE,
    ): WaveSubmission = when {
        state.isClosed -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_WAVE_CLOSED)
        heroId !in state.heroIdsAtTable -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_UNKNOWN_HERO)
        heroId in state.outOfSceneHeroIds -> WaveSubmission(state, WaveSubmission.Outcome.REFUSED_OUT_OF_SCENE)
        // Only potions from this wave count, so a hero at the cap is refused again and again until
        // Wave.next.
        state.potionsDrunkBy(heroId).size >= potionsPerWave ->
            WaveSubmission(state, WaveSubmission.Outcome.REFUSED_POTION_ALREADY_DRUNK)
        else -> {
            val next = state.copy(
                potionIdsByHero = state.potionIdsByHero +
                    (heroId to (state.potionsDrunkBy(heroId) + potionId)),
            )
            WaveSubmission(next, WaveSubmission.Outcome.ACCEPTED)
        }
    }

    /** Ferme de droit si tous les Garçons attendus ont posé leur choix. Idempotent sur un WaveState fermé. */
    fun closeIfComplete(state: WaveState): WaveState = when {
        // The closed check runs first, so a LEADER_FORCED closing is never overwritten by
        // EVERYONE_CHOSE.
        state.isClosed -> state
        state.isComplete -> state.copy(closing = WaveClosing.EVERYONE_CHOSE)
        else -> state
    }

    /**
     * Forçage de fin de vague : réservé au LEADER, et seulement si le profil actif l'autorise
     * ([Tunables.LEADER_CAN_CLOSE_WAVE]).
     */
    fun forceClose(
        state: WaveState,
        closerHeroId: String,
        leaderHeroId: String?,
        leaderCanClose: Boolean = true,
    ): WaveClosure = when {
        // A profile that forbids forcing refuses even a wave that is already closed.
        !leaderCanClose ->
            WaveClosure(state, WaveClosure.Outcome.REFUSED_NOT_ALLOWED)
        state.isClosed ->
            WaveClosure(state, WaveClosure.Outcome.REFUSED_ALREADY_CLOSED)
        // With no leader, nobody can force a close.
        leaderHeroId == null || closerHeroId != leaderHeroId ->
            WaveClosure(state, WaveClosure.Outcome.REFUSED_NOT_LEADER)
        else ->
            WaveClosure(state.copy(closing = WaveClosing.LEADER_FORCED), WaveClosure.Outcome.CLOSED)
    }

    /**
     * Ordre de résolution : les moules qui se résolvent en premier, puis les autres, chacun dans
     * l'ordre des Garçons attendus. Calculable vague fermée ou non.
     */
    fun resolutionOrder(state: WaveState): List<WaveChoice> {
        // Only awaited heroes count, in awaitedHeroIds order. Choices from other heroes are left
        // out.
        val posed = state.awaitedHeroIds.mapNotNull { state.choices[it] }
        val (resolvingFirst, others) = posed.partition { Molds.resolvesFirst(it.mold) }
        // partition préserve l'ordre dans chaque tiroir ; la concaténation aussi.
        return resolvingFirst + others
    }

    /** Le planning : ordre des actions + potions annexes bues pendant la vague. */
    fun plan(state: WaveState): WavePlan {
        // Throws IllegalArgumentException while the wave is still open.
        val closing = requireNotNull(state.closing) {
            "une vague se résout FERMÉE : passer par closeIfComplete ou forceClose d'abord"
        }
        val order = resolutionOrder(state)
        val potions = potionSips(state)
        // all() is true on an empty list, so a forced close with no choices posed reports that no
        // dice are needed.
        val noneRolls = order.all { Molds.rollsNoDice(it.mold) }
        return WavePlan(
            index = state.index,
            closing = closing,
            potionSips = potions,
            ordered = order,
            withoutAnyRoll = noneRolls,
        )
    }

    /** Enchaîne la vague suivante. Refusé si la courante n'est pas fermée. */
    fun next(
        state: WaveState,
        outOfSceneHeroIds: Set<String> = state.outOfSceneHeroIds,
    ): WaveState {
        require(state.isClosed) { "la vague ${state.index} doit être fermée avant d'ouvrir la suivante" }
        // The new wave keeps the table but starts with no choices, no potions and no closing.
        // Absent heroes carry over unless a new set is passed.
        return WaveState(state.index + 1, state.heroIdsAtTable, outOfSceneHeroIds)
    }

    private fun isPotionAnnex(mold: MoldRef): Boolean =
        mold is MoldRef.Engine && mold.mold == EngineMold.POTION

    /**
     * Potions drunk by heroes who are not awaited are left out of the plan.
     */
    private fun potionSips(state: WaveState): List<WavePotionSip> =
        state.awaitedHeroIds.flatMap { heroId ->
            state.potionsDrunkBy(heroId).map { WavePotionSip(heroId, it) }
        }
}
