@file:JvmName("CeremonyKt")

package com.elriren.engine

/**
 * XP table: ONE shared pool per party, never per character. The level that pool has built
 * is derived from the pool alone ([levelForXp]).
 */
object Ceremony {

    /** One XP gain. */
    fun xpValue(source: CeremonyXpSource, progress: CeremonyProgress): Int = when (source) {
        is CeremonyXpSource.SceneCleared -> when {
            // The same monster cannot be farmed for XP by fleeing it again and again:
            // a second rout grants nothing.
            isRout(source.exit) && source.monsterId in progress.routedMonsterIds -> 0
            else -> DangerScene.sceneXp(source.exit, source.menace)
        }
        CeremonyXpSource.Exploit -> XP_EXPLOIT
        CeremonyXpSource.MemorableScene -> XP_MEMORABLE_SCENE
        CeremonyXpSource.BossWeaknessOrMajorClue -> Tunables.XP_WEAKNESS_DISCOVERED
        CeremonyXpSource.QuestObjectiveResolved -> XP_QUEST_OBJECTIVE
    }

    /**
     * Credits one source and records what a rout taught. No Ceremony is triggered here.
     */
    fun award(progress: CeremonyProgress, source: CeremonyXpSource): CeremonyProgress {
        val gained = xpValue(source, progress)
        // The rout is recorded even when it earned nothing. Because xpValue read the progress
        // before this point, a monster's first rout still pays scene XP and only later routs pay
        // zero.
        val routed = if (source is CeremonyXpSource.SceneCleared && isRout(source.exit)) {
            progress.routedMonsterIds + source.monsterId
        } else progress.routedMonsterIds
        return progress.copy(
            sharedXp = progress.sharedXp + gained,
            routedMonsterIds = routed,
        )
    }

    /** Credits a whole Scene's worth of gains in one deterministic fold. */
    fun awardAll(
        progress: CeremonyProgress,
        sources: List<CeremonyXpSource>,
    ): CeremonyProgress = sources.fold(progress, ::award)

    /**
     * A forced rout counts as a rout too, so it is also recorded and also stops later rout XP for
     * that monster.
     */
    private fun isRout(exit: SceneExit): Boolean =
        exit == SceneExit.ROUT || exit == SceneExit.ROUT_FORCED

    /**
     * Total pool required to reach [level]; `null` past the last threshold. The first rung is
     * free — you begin as level 1 ([Tunables.XP_THRESHOLDS]).
     */
    fun xpThresholdForLevel(level: Int): Int? =
        if (level <= 1) 0 else Tunables.XP_THRESHOLDS.getOrNull(level - 2)

    /**
     * The level a pool has BUILT, independent of whether anything was spent.
     * [CeremonyProgress.level] only catches up when a Ceremony runs.
     */
    fun levelForXp(xp: Int, maxLevel: Int = Tunables.ARC_MAX_LEVEL): Int {
        var level = 1
        // Thresholds are read as ascending. Index 0 is the pool needed for level 2, hence index +
        // 2. A pool equal to the second threshold gives level 3. The loop stops at the first unmet
        // threshold.
        for ((index, threshold) in Tunables.XP_THRESHOLDS.withIndex()) {
            if (xp < threshold) break
            level = index + 2
        }
        // The table may run past maxLevel. The result never exceeds it.
        return level.coerceAtMost(maxLevel)
    }

    /**
     * A threshold can be crossed without surfacing; several thresholds can also be crossed
     * together, owing several level-ups.
     */
    fun pendingLevelUps(progress: CeremonyProgress): Int =
        (levelForXp(progress.sharedXp, progress.maxLevel) - progress.level).coerceAtLeast(0)

    /**
     * Credits a Scene's gains and closes it, raising the level to what the pool has built
     * (never lowering it).
     */
    fun closeScene(
        progress: CeremonyProgress,
        sources: List<CeremonyXpSource>,
    ): CeremonySceneClose {
        val after = awardAll(progress, sources)
        val target = levelForXp(after.sharedXp, after.maxLevel)
        return CeremonySceneClose(
            after.copy(level = maxOf(after.level, target)),
            after.sharedXp - progress.sharedXp,
            progress.level,
            progress.powerRank,
        )
    }

    /** Whether one stat may receive its next arc point. */
    fun canRaiseStat(
        stats: Map<Stat, Int>,
        stat: Stat,
        statPointsSpentInArc: Int,
    ): Boolean =
        statPointsSpentInArc + 1 <= Tunables.STAT_POINTS_PER_ARC &&
            stats.getValue(stat) + 1 <= Tunables.STAT_MAX

    /**
     * The offer, generated the same way for every bearer. [drawnSkillIds] and
     * [circumstanceSkillIds] are shown together, minus anything already owned and
     * deduplicated in deterministic input order.
     */
    fun offer(
        drawnSkillIds: List<String>,
        ownedSkillIds: Set<String>,
        stats: Map<Stat, Int>,
        statPointsSpentInArc: Int,
        circumstanceSkillIds: List<String> = emptyList(),
    ): CeremonyOffer {
        requireCompleteStats(stats)
        requireSaneArcBudget(statPointsSpentInArc)

        // Owned skills are dropped first. distinct keeps the first occurrence, so a skill in both
        // lists sits in its drawn position.
        val skills = (drawnSkillIds + circumstanceSkillIds)
            .filter { it !in ownedSkillIds }
            .distinct()
            .map(CeremonyChoice::LearnSkill)
        // Stats follow Stat.entries order. The list is empty once 3 arc points are spent or every
        // stat is at 14.
        val raisable = Stat.entries
            .filter { canRaiseStat(stats, it, statPointsSpentInArc) }
            .map(CeremonyChoice::RaiseStat)
        return CeremonyOffer(skills, raisable)
    }

    /**
     * Pure, fully checked effect of one [Ceremony] grant. Every input arrives explicit and every
     * output is returned explicitly; callers decide where to store or persist the outcome.
     */
    fun choose(
        choice: CeremonyChoice,
        stats: Map<Stat, Int>,
        ownedSkillIds: Set<String>,
        statPointsSpentInArc: Int,
    ): CeremonyOutcome {
        requireCompleteStats(stats)
        requireSaneArcBudget(statPointsSpentInArc)
        return when (choice) {
            is CeremonyChoice.LearnSkill -> {
                require(choice.skillId !in ownedSkillIds) {
                    "compétence déjà possédée, la cérémonie ne la propose pas deux fois : " +
                        choice.skillId
                }
                CeremonyOutcome(
                    stats = stats,
                    skillIds = ownedSkillIds + choice.skillId,
                    statPointsSpentInArc = statPointsSpentInArc,
                )
            }
            is CeremonyChoice.RaiseStat -> {
                val current = stats.getValue(choice.stat)
                // These checks match canRaiseStat, so a stat the offer would not list is rejected
                // here.
                require(current + 1 <= Tunables.STAT_MAX) {
                    "plafond de carac : ${choice.stat} vaut déjà $current, le maximum est 14"
                }
                require(statPointsSpentInArc + 1 <= Tunables.STAT_POINTS_PER_ARC) {
                    "budget de carac de l'arc épuisé : $statPointsSpentInArc point(s) déjà dépensé(s) " +
                        "sur 3"
                }
                CeremonyOutcome(
                    stats = stats + (choice.stat to current + 1),
                    skillIds = ownedSkillIds,
                    statPointsSpentInArc = statPointsSpentInArc + 1,
                )
            }
        }
    }

    /** The offered skills that were not chosen; choosing a stat refuses every offered skill. */
    fun refusedSkills(
        offer: CeremonyOffer,
        choice: CeremonyChoice,
    ): List<String> {
        // A stat choice leaves chosen null, so every offered skill counts as refused.
        val chosen = (choice as? CeremonyChoice.LearnSkill)?.skillId
        return offer.skillChoices.map { it.skillId }.filter { it != chosen }
    }

    private fun requireCompleteStats(stats: Map<Stat, Int>) {
        // Extra keys pass. Only a missing stat fails.
        require(stats.keys.containsAll(Stat.entries)) {
            "les cinq caracs doivent être fournies, manquent : ${Stat.entries.filter { it !in stats }}"
        }
    }

    private fun requireSaneArcBudget(statPointsSpentInArc: Int) {
        // A value of 3 passes here, so a spent arc can still learn a skill. A raise is then
        // refused in choose.
        require(statPointsSpentInArc in 0..Tunables.STAT_POINTS_PER_ARC) {
            "points de carac dépensés hors bande : $statPointsSpentInArc (0 à 3)"
        }
    }
}

/** XP awarded for an Exploit. */
const val XP_EXPLOIT = Tunables.XP_EXPLOIT

/** XP awarded for a memorable Scene. */
const val XP_MEMORABLE_SCENE = Tunables.XP_MEMORABLE_SCENE

/** XP awarded for a resolved quest objective. */
const val XP_QUEST_OBJECTIVE = Tunables.XP_QUEST_OBJECTIVE
