package com.elriren.engine

/**
 * Pure status resolution, driven entirely by the data-driven [StatusCatalog] and the canonical
 * [LadderIds].
 *
 * [Ladder.WOUND] and [Ladder.PANIC] are reduced LADDERS (climbing replaces the lower rank, so
 * they never take a free-pile slot); every other status is a free entry capped at
 * [FREE_STATUS_MAX] (oldest pushed out).
 */
object Statuses {

    /** Free (non-ladder) status cap. */
    const val FREE_STATUS_MAX = 3

    fun has(pile: StatusPile, statusId: String): Boolean =
        pile.applied.any { it.statusId == statusId }

    /** The currently-visible ids: active ladder ranks (mapped to their ladder ids) + free entries. */
    fun visibleStatusIds(pile: StatusPile, ladders: LadderIds): List<String> =
        listOfNotNull(ladders.woundIdFor(pile.woundRank), ladders.panicIdFor(pile.panicRank)) +
            pile.applied.map { it.statusId }

    /**
     * Visible ids the catalog does not know are skipped, so they grant no effects.
     */
    private fun activeInfos(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): List<StatusInfo> =
        visibleStatusIds(pile, ladders).mapNotNull(catalog::info)

    // --- Aggregate read-side helpers -------------------------------------------------------

    fun isOutOfScene(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): Boolean =
        activeInfos(pile, catalog, ladders).any { it.primitive == StatusPrimitive.OUT_OF_SCENE }

    /** Advantage/disadvantage for [stat]; multiple on one side do not stack, both sides cancel. */
    fun rollMode(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds, stat: Stat): RollMode {
        var advantage = false
        var disadvantage = false
        activeInfos(pile, catalog, ladders).forEach { info ->
            if (stat in info.stats) when (info.primitive) {
                StatusPrimitive.ADVANTAGE_ON -> advantage = true
                StatusPrimitive.DISADVANTAGE_ON -> disadvantage = true
                else -> Unit
            }
        }
        return when {
            // Both sides set, or neither, gives a normal roll.
            advantage == disadvantage -> RollMode.NORMAL
            advantage -> RollMode.ADVANTAGE
            else -> RollMode.DISADVANTAGE
        }
    }

    fun offersCrushingSuccess(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): Boolean =
        activeInfos(pile, catalog, ladders).any { it.incapacitating || it.primitive == StatusPrimitive.CRUSHING_FOR_OPPONENT }

    fun worsensConsequences(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): Boolean =
        activeInfos(pile, catalog, ladders).any { it.primitive == StatusPrimitive.AGGRAVATED_CONSEQUENCES }

    fun skipsNextAction(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): Boolean =
        activeInfos(pile, catalog, ladders).any { it.primitive == StatusPrimitive.SKIP_NEXT }

    fun hasDelayedAggravation(pile: StatusPile, catalog: StatusCatalog, ladders: LadderIds): Boolean =
        activeInfos(pile, catalog, ladders).any { it.primitive == StatusPrimitive.DELAYED_AGGRAVATION }

    // --- Apply ---------------------------------------------------------------------------

    /**
     * Apply [statusId], enforcing the cap, referent scope, Panic scene-bound, and opposite
     * cancellation. [inDangerScene] gates the PANIC ladder. Deterministic.
     */
    fun apply(
        pile: StatusPile,
        statusId: String,
        catalog: StatusCatalog,
        targetIsMonster: Boolean,
        inDangerScene: Boolean,
        duration: StatusDuration? = null,
    ): StatusApplication {
        // An unknown id leaves the pile untouched.
        val info = catalog.info(statusId)
            ?: return StatusApplication(pile, StatusApplication.Outcome.REFUSED_UNKNOWN)

        val allowed = when (info.appliesTo) {
            StatusScope.BOTH -> true
            StatusScope.HERO -> !targetIsMonster
            StatusScope.MONSTER -> targetIsMonster
        }
        if (!allowed) {
            return StatusApplication(pile, StatusApplication.Outcome.REFUSED_WRONG_TARGET)
        }

        info.ladder?.let { ladder ->
            val current = if (ladder == Ladder.WOUND) pile.woundRank else pile.panicRank
            // This check runs before the rank comparison, so outside a danger scene even an
            // already-held panic rank is refused rather than refreshed.
            if (ladder == Ladder.PANIC && !inDangerScene) {
                return StatusApplication(pile, StatusApplication.Outcome.REFUSED_OUTSIDE_DANGER)
            }
            // Ladders only climb here. If the held rank is already at or above this status's step,
            // the pile stays unchanged and the result is REFRESHED. For example, wound rank 2 plus
            // a step-1 wound stays at rank 2.
            if (current >= info.ladderStep) {
                return StatusApplication(pile, StatusApplication.Outcome.REFRESHED)
            }
            // A catalog step above 3 still lands on the top rank. Ranks stay within 0..3, matching
            // raiseWound and raisePanic.
            val newRank = info.ladderStep.coerceAtMost(StatusPile.LADDER_MAX_RANK)
            val next = if (ladder == Ladder.WOUND) pile.copy(woundRank = newRank)
            else pile.copy(panicRank = newRank)
            return StatusApplication(next, StatusApplication.Outcome.APPLIED)
        }

        // Non-ladder: an opposite already held is removed and the new status is not added.
        info.oppositeOf?.let { opposite ->
            if (has(pile, opposite)) {
                // Cancellation removes the held opposite and does not add the new status. It runs
                // before the duplicate check, and the removed id is reported alongside the
                // outcome.
                return StatusApplication(
                    pile.copy(applied = pile.applied.filterNot { it.statusId == opposite }),
                    StatusApplication.Outcome.CANCELLED_BY_OPPOSITE,
                    opposite,
                )
            }
        }

        // An explicit duration overrides the catalog default, both for new entries and for
        // refreshes.
        val effective = duration ?: info.defaultDuration
        if (has(pile, statusId)) {
            // The duration is replaced in place without moving the entry, so a refreshed status
            // keeps its age and can still be the first one pushed out.
            val refreshed = pile.applied.map {
                if (it.statusId == statusId) it.copy(duration = effective) else it
            }
            return StatusApplication(pile.copy(applied = refreshed), StatusApplication.Outcome.REFRESHED)
        }

        val entry = AppliedStatus(statusId, effective)
        return if (pile.applied.size < FREE_STATUS_MAX) {
            StatusApplication(
                pile.copy(applied = pile.applied + entry),
                StatusApplication.Outcome.APPLIED,
            )
        } else {
            // Entries are only ever appended, so the first is the oldest. For example, [A, B, C]
            // plus D becomes [B, C, D], with A reported as dropped.
            val dropped = pile.applied.first()
            StatusApplication(
                pile.copy(applied = pile.applied.drop(1) + entry),
                StatusApplication.Outcome.APPLIED_PUSHING_OUT_OLDEST,
                dropped.statusId,
            )
        }
    }

    fun remove(pile: StatusPile, statusId: String): StatusPile =
        pile.copy(applied = pile.applied.filterNot { it.statusId == statusId })

    // --- Ladder movement -----------------------------------------------------------------

    fun raiseWound(pile: StatusPile, steps: Int = 1): StatusPile =
        pile.copy(woundRank = (pile.woundRank + steps).coerceIn(0, StatusPile.LADDER_MAX_RANK))

    /**
     * Healing is a negative raise, so the same clamp stops the rank at 0.
     */
    fun healWound(pile: StatusPile, steps: Int = 1): StatusPile = raiseWound(pile, -steps)

    /**
     * Outside a danger scene the pile comes back unchanged, even for negative steps.
     */
    fun raisePanic(pile: StatusPile, inDangerScene: Boolean, steps: Int = 1): StatusPile =
        if (!inDangerScene) pile else pile.copy(panicRank = (pile.panicRank + steps).coerceIn(0, StatusPile.LADDER_MAX_RANK))

    // --- Decay ---------------------------------------------------------------------------

    /**
     * At a scene boundary: scene-bound statuses lift, a rank-1 wound heals back to 0 (deeper
     * wounds stay), and panic resets.
     */
    fun onSceneEnd(pile: StatusPile): StatusPile {
        val healed = pile.applied.filterNot { it.duration == StatusDuration.SCENE }
        return pile.copy(
            applied = healed,
            woundRank = if (pile.woundRank == 1) 0 else pile.woundRank,
            panicRank = 0,
        )
    }

    /** At session end: scene-end decay applies, then only until-healed statuses persist. */
    fun onSessionEnd(pile: StatusPile): StatusPile {
        // Scene-end decay runs first, so panic resets and a rank-1 wound heals before the duration
        // filter.
        val scene = onSceneEnd(pile)
        return scene.copy(
            applied = scene.applied.filter { it.duration == StatusDuration.UNTIL_HEALED },
        )
    }
}
