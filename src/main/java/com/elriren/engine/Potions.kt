package com.elriren.engine

/**
 * The draught pipeline: the adventurer empties one vial of the bag and the engine performs
 * whatever the vial carries, acting on the wound and panic ladders and on statuses only.
 * At most one potion may be drunk per wave.
 */
object Potions {

    /** Effects a vial may carry: apply a status, remove a status, heal. */
    private val DRINKABLE_EFFECT_TYPES = setOf(
        EffectType.APPLY_STATUS, EffectType.REMOVE_STATUS, EffectType.HEAL,
    )

    /** True if [effect] is of a drinkable type and well formed. */
    fun supports(effect: Effect): Boolean = effect.type in DRINKABLE_EFFECT_TYPES && effect.isWellFormed()

    /** The effect's target, defaulting to SELF. */
    fun targetOf(potion: PotionInfo): EffectTarget = potion.effect.target ?: EffectTarget.SELF

    /**
     * Whether another potion may be drunk during this wave: only one is allowed.
     * The counter is kept by the caller; the engine does not remember waves.
     */
    fun canDrinkThisWave(potionsDrunkThisWave: Int): Boolean =
        potionsDrunkThisWave < Tunables.POTIONS_PER_WAVE

    /**
     * Statuses fit to be the nature drawn for a doubtful flask: known statuses that are not on a
     * ladder and do not apply only to monsters.
     */
    fun doubtfulDrawPool(pool: List<String>, statuses: StatusCatalog): List<String> =
        pool.filter { id ->
            val info = statuses.info(id)
            // Unknown ids are dropped, and ladder statuses are kept out because a flask never
            // applies them.
            info != null && info.ladder == null && info.appliesTo != StatusScope.MONSTER
        }

    /** Draws a doubtful flask's nature uniformly from the eligible pool; null when none is eligible. */
    fun drawDoubtfulStatus(pool: List<String>, statuses: StatusCatalog, rng: Rng): String? {
        val eligible = doubtfulDrawPool(pool, statuses)
        // roll gives 1..size, so subtract one for the index; size 3 gives index 0 to 2. An empty
        // pool returns null without rolling.
        return eligible.takeIf { it.isNotEmpty() }?.let { it[rng.roll(it.size) - 1] }
    }

    /**
     * The adventurer empties one vial of the bag. The wave's potion counter is checked against
     * [potionsDrunkThisWave] but not changed here; the caller keeps it.
     *
     * @param doubtfulStatusPool ids that a doubtful flask may turn out to contain.
     */
    fun drink(
        bag: PotionBag,
        potionId: String,
        pile: StatusPile,
        potions: PotionCatalog,
        statuses: StatusCatalog,
        rng: Rng,
        inDangerScene: Boolean,
        doubtfulStatusPool: List<String> = emptyList(),
        potionsDrunkThisWave: Int = 0,
    ): PotionDrink {
        // An unknown potion is refused before the bag is checked, so the result carries no
        // doubtful flag.
        val potion = potions.info(potionId)
            ?: return PotionDrink(bag, pile, PotionDrink.Outcome.REFUSED_UNKNOWN, potionId)
        // Every refusal returns the bag and pile it was given, so nothing is consumed.
        if (!bag.contains(potionId)) return PotionDrink(bag, pile, PotionDrink.Outcome.REFUSED_NOT_IN_BAG, potionId, potion.doubtful)
        if (!canDrinkThisWave(potionsDrunkThisWave)) return PotionDrink(bag, pile, PotionDrink.Outcome.REFUSED_WAVE_LIMIT, potionId, potion.doubtful)
        // A doubtful potion skips this check because its declared effect is never used; its nature
        // comes from the draw.
        if (!potion.doubtful && !supports(potion.effect)) {
            return PotionDrink(bag, pile, PotionDrink.Outcome.REFUSED_UNSUPPORTED_EFFECT, potionId)
        }

        // From here on the vial is spent, even when the drink ends without effect.
        val emptied = bag.removeOne(potionId)

        if (potion.doubtful) {
            val drawn = drawDoubtfulStatus(doubtfulStatusPool, statuses, rng)
                ?: return PotionDrink(emptied, pile, PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT, potionId, true)
            return applyStatusFromPotion(emptied, potionId, pile, drawn, statuses, inDangerScene, doubtful = true)
        }

        return when (potion.effect.type) {
            EffectType.APPLY_STATUS -> {
                val statusId = potion.effect.statusId
                    ?: return PotionDrink(emptied, pile, PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT, potionId)
                applyStatusFromPotion(emptied, potionId, pile, statusId, statuses, inDangerScene, doubtful = false)
            }
            EffectType.REMOVE_STATUS -> removeFromPotion(emptied, potionId, pile, potion.effect, statuses, inDangerScene)
            EffectType.HEAL -> healFromPotion(emptied, potionId, pile, potion.effect.effectiveSteps())
            // Unsupported types are refused above.
            else -> PotionDrink(emptied, pile, PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT, potionId)
        }
    }

    // — Apply a status to the adventurer ————————————————————————————————————

    private fun applyStatusFromPotion(
        bag: PotionBag, potionId: String, pile: StatusPile, statusId: String,
        statuses: StatusCatalog, inDangerScene: Boolean, doubtful: Boolean,
    ): PotionDrink {
        val info = statuses.info(statusId)
        // An unknown status is not stopped here; Statuses.apply decides what happens to it.
        if (info?.ladder != null) {
            // Ladder statuses are not applied from a flask.
            return PotionDrink(bag, pile, PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT, potionId, doubtful,
                drawnStatusId = if (doubtful) statusId else null, blockedStatusId = statusId)
        }
        val applied = Statuses.apply(pile, statusId, statuses, targetIsMonster = false, inDangerScene = inDangerScene)
        // The outcome depends on whether the pile changed, while appliedStatusId depends on the
        // reported outcome. The two are tracked separately.
        val shifted = applied.pile != pile
        val landed = applied.outcome == StatusApplication.Outcome.APPLIED ||
            applied.outcome == StatusApplication.Outcome.APPLIED_PUSHING_OUT_OLDEST
        return PotionDrink(
            bag = bag, pile = applied.pile,
            outcome = if (shifted) PotionDrink.Outcome.DRUNK else PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT,
            potionId = potionId, wasDoubtful = doubtful,
            drawnStatusId = if (doubtful) statusId else null,
            appliedStatusId = if (landed) statusId else null,
            statusOutcome = applied.outcome, displacedStatusId = applied.displaced,
        )
    }

    // — Remove a status / lift a ladder, on the adventurer's pile ———————————

    private fun removeFromPotion(
        bag: PotionBag, potionId: String, pile: StatusPile, effect: Effect, statuses: StatusCatalog, inDangerScene: Boolean,
    ): PotionDrink {
        var result = pile
        var removed: String? = null

        // The named status: removed outright for a normal one, or for a ladder status the ladder
        // is lowered to just below that status's step.
        effect.statusId?.let { id ->
            val info = statuses.info(id)
            val ladder = info?.ladder
            if (info != null && ladder != null) {
                val current = rankOf(result, ladder)
                // This is the rank just below the status's step, clamped at 0. For example, step 3
                // at rank 5 gives a target of 2, so the ladder is lowered by 3.
                val targetRank = (info.ladderStep - 1).coerceAtLeast(0)
                // The ladder is only ever lowered. A rank already at or below the target leaves it
                // untouched.
                if (current > targetRank) {
                    result = lower(result, ladder, current - targetRank, inDangerScene)
                    removed = id
                }
            } else if (Statuses.has(result, id)) {
                result = Statuses.remove(result, id)
                removed = id
            }
        }
        // Plus the declared ladder lift, if the vial carries one.
        effect.ladder?.let { track -> result = lower(result, track, effect.effectiveSteps(), inDangerScene) }

        // The comparison is against the pile before both steps, so woundSteps and panicSteps
        // include both lifts. A positive value means a step down.
        return descentResult(bag, potionId, pile, result, removed)
    }

    // — Heal on the wound ladder ————————————————————————————————————————————

    private fun healFromPotion(bag: PotionBag, potionId: String, pile: StatusPile, steps: Int): PotionDrink =
        descentResult(bag, potionId, pile, Statuses.healWound(pile, steps), removed = null)

    // — Common result of everything that only descends the ladders ——————————

    private fun descentResult(
        bag: PotionBag, potionId: String, before: StatusPile, after: StatusPile, removed: String?,
    ): PotionDrink =
        PotionDrink(
            bag = bag,
            pile = after,
            outcome = if (after != before) PotionDrink.Outcome.DRUNK else PotionDrink.Outcome.DRUNK_WITHOUT_EFFECT,
            potionId = potionId,
            removedStatusId = removed,
            healedWoundSteps = before.woundRank - after.woundRank,
            calmedPanicSteps = before.panicRank - after.panicRank,
        )

    private fun rankOf(pile: StatusPile, ladder: Ladder): Int =
        when (ladder) { Ladder.WOUND -> pile.woundRank; Ladder.PANIC -> pile.panicRank }

    private fun lower(pile: StatusPile, ladder: Ladder, steps: Int, inDangerScene: Boolean): StatusPile =
        when (ladder) {
            Ladder.WOUND -> Statuses.healWound(pile, steps)
            // Panic is lowered by raising it by a negative amount.
            Ladder.PANIC -> Statuses.raisePanic(pile, inDangerScene, -steps)
        }
}
