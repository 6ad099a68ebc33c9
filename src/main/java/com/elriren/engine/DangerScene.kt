package com.elriren.engine

/**
 * The Danger Scene machinery — the **pure** mechanics: checks, success/failure
 * gauges, the special move, and the exits. No I/O, no UI; each call returns a new
 * [DangerSceneState] rather than changing the one passed to it.
 */
object DangerScene {

  /** `requiredSuccesses = clamp(menace + 3 - partyPowerRank, 1..5)`, at scene setup. */
  fun requiredSuccesses(powerRank: Int, menace: Int): Int =
    (menace + Tunables.DANGER_BASE_SUCCESSES - powerRank).coerceIn(Tunables.DANGER_MIN_SUCCESSES, Tunables.DANGER_MAX_SUCCESSES)

  /** A party's power rank, from its strongest member's level (level 1 for an empty party). */
  fun powerRankOfParty(levels: List<Int>): Int = Tunables.powerRank(levels.maxOrNull() ?: 1)

  // ---------------- Resolving a check ----------------

  /**
   * Derives the failing actor's [Consequence]. A success costs nothing. A plain
   * failure by a party that outranks the menace, against a monster that isn't
   * enraged, costs nothing either. Otherwise a failure steps the actor's own ladder
   * (wound for physical actions, panic for the rest) and a catastrophe steps both;
   * menace > powerRank and an enraged monster each add one more step to the own ladder.
   */
  fun consequenceOf(
    outcome: CheckOutcome,
    stat: Stat,
    powerRank: Int,
    menace: Int,
    monsterIsEnraged: Boolean = false,
  ): Consequence {
    if (outcome.isSuccess) return Consequence(0, 0, Ladder.WOUND)
    val kind = ActionKind.of(stat)
    val ownLadder = if (kind == ActionKind.PHYSICAL) Ladder.WOUND else Ladder.PANIC
    val catastrophe = outcome == CheckOutcome.CATASTROPHE
    val menaceOverPower = menace > powerRank
    // Outmatched monster, plain failure, not enraged: no ladder steps.
    if (!catastrophe && powerRank > menace && !monsterIsEnraged) {
      return Consequence(0, 0, ownLadder)
    }
    // Physical failure with menace 4, powerRank 2 and an enraged monster gives wound 1+2=3, panic
    // 0.
    var woundSteps = if (catastrophe || ownLadder == Ladder.WOUND) 1 else 0
    var panicSteps = if (catastrophe || ownLadder == Ladder.PANIC) 1 else 0
    var extra = 0
    if (menaceOverPower) extra++
    if (monsterIsEnraged) extra++
    if (ownLadder == Ladder.WOUND) woundSteps += extra else panicSteps += extra
    return Consequence(woundSteps, panicSteps, ownLadder)
  }

  /**
   * Applies a success to the scene: our gauge fills by 2 for a crushing blow, else 1,
   * and this hero's tally gains the same step.
   */
  fun creditSuccess(state: DangerSceneState, heroId: String, crushing: Boolean = false): DangerSceneState {
    val step = if (crushing) Tunables.CRUSHING_SUCCESS_VALUE else 1
    return state.copy(
      ourGauge = state.ourGauge + step,
      successesByHero = state.successesByHero + (heroId to ((state.successesByHero[heroId] ?: 0) + step)),
    )
  }

  /**
   * Applies a failure: the monster gauge fills by 2 for a catastrophe, 1 for a
   * failure, and not at all for any other outcome.
   */
  fun creditFailure(state: DangerSceneState, outcome: CheckOutcome): DangerSceneState {
    // Successes fall under else, so they never fill the monster gauge.
    val step = when (outcome) {
      CheckOutcome.CATASTROPHE -> Tunables.MONSTER_GAUGE_ON_CATASTROPHE
      CheckOutcome.FAILURE -> Tunables.MONSTER_GAUGE_ON_FAILURE
      else -> 0
    }
    return state.copy(monsterGauge = state.monsterGauge + step)
  }

  /** A wave resolved without a roll: the monster gauge fills by one. */
  fun creditWaveWithoutRoll(state: DangerSceneState): DangerSceneState =
    state.copy(monsterGauge = state.monsterGauge + Tunables.MONSTER_GAUGE_ON_WAVE_WITHOUT_ROLL)

  /** A delayed aggravation: our gauge fills by one. */
  fun creditDelayedAggravation(state: DangerSceneState): DangerSceneState =
    state.copy(ourGauge = state.ourGauge + 1)

  // ---------------- The special move & forced exits ----------------

  /**
   * Fires the special move *if ready* — returns the new state (monster gauge emptied,
   * one more special move fired) plus the hit list, or null if the monster gauge is
   * not full. `LEADER` uses [leaderId] and falls back to a seeded random pick when
   * there is none. `FEWEST_SUCCESSES` ties break by a seeded random pick.
   */
  fun fireSpecialMoveIfReady(
    state: DangerSceneState,
    heroIdsInScene: List<String>,
    targeting: SpecialMoveTargeting,
    leaderId: String?,
    rng: Rng,
  ): Pair<DangerSceneState, List<String>>? {
    if (!state.monsterGaugeIsFull) return null
    val targets = specialMoveTargets(state, heroIdsInScene, targeting, leaderId, rng)
    // The gauge is reset to zero rather than reduced, so any overflow is dropped.
    return state.copy(monsterGauge = 0, specialMovesFired = state.specialMovesFired + 1) to targets
  }

  /** Resolves a target mode to the concrete hit list. */
  fun specialMoveTargets(
    state: DangerSceneState,
    heroIdsInScene: List<String>,
    targeting: SpecialMoveTargeting,
    leaderId: String?,
    rng: Rng,
  ): List<String> {
    if (heroIdsInScene.isEmpty()) return emptyList()
    return when (targeting) {
      SpecialMoveTargeting.ALL -> heroIdsInScene
      // A known leader is used without drawing from the rng.
      SpecialMoveTargeting.LEADER -> listOf(leaderId ?: pickSeeded(heroIdsInScene, rng))
      SpecialMoveTargeting.RANDOM -> listOf(pickSeeded(heroIdsInScene, rng))
      SpecialMoveTargeting.FEWEST_SUCCESSES -> {
        // This cannot throw on an empty list because of the early return above. A hero with no
        // tally counts as zero.
        val minSuccesses = heroIdsInScene.minOf { state.successesByHero[it] ?: 0 }
        val tied = heroIdsInScene.filter { (state.successesByHero[it] ?: 0) == minSuccesses }
        // A lone minimum is taken without a roll, so the rng is only drawn on a tie.
        listOf(if (tied.size == 1) tied.single() else pickSeeded(tied, rng))
      }
    }
  }

  /**
   * The roll is treated as 1-based, so one is subtracted to index the list.
   */
  private fun pickSeeded(candidates: List<String>, rng: Rng): String = candidates[rng.roll(candidates.size) - 1]

  /**
   * Whether the scene ends *now* by a forced exit: [SceneExit.ROUT_FORCED] if every
   * hero is down ([allHeroesDown]); else [SceneExit.VANQUISHED] if our gauge is full;
   * else [SceneExit.NEUTRALIZED] if the monster is out of the scene or has two or more
   * incapacitating statuses ([monsterIncapacitatingStatuses]). Null ⇒ the scene continues.
   */
  fun forcedExit(
    state: DangerSceneState,
    monsterIsOutOfScene: Boolean,
    monsterIncapacitatingStatuses: Int,
    allHeroesDown: Boolean,
  ): SceneExit? = when {
    // A rout is checked first, so it wins even when our gauge is also full.
    allHeroesDown -> SceneExit.ROUT_FORCED
    // Vanquishing outranks neutralizing when both hold at once.
    state.ourGaugeIsFull -> SceneExit.VANQUISHED
    monsterIsOutOfScene || monsterIncapacitatingStatuses >= 2 ->
      SceneExit.NEUTRALIZED
    else -> null
  }

  /**
   * Per-hero XP at a scene exit: the menace for every exit except a rout, which
   * awards 1.
   */
  fun sceneXp(exit: SceneExit, menace: Int): Int = when (exit) {
    // The when must stay exhaustive, so a new SceneExit fails to compile until it gets an XP rule.
    SceneExit.VANQUISHED,
    SceneExit.NEUTRALIZED,
    SceneExit.ACCIDENT,
    SceneExit.ENEMY_FLED,
    SceneExit.TAKEN,
    -> menace

    SceneExit.ROUT, SceneExit.ROUT_FORCED -> Tunables.XP_ROUT
  }
}
