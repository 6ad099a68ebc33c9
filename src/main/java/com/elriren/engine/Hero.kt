package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * One hero across the arc: base stats, level, skills, per-encounter tactical state (hands/statuses)
 * and accumulated ladder domains.
 */
@Serializable
data class Hero(
    val id: String,
    val name: String,
    val classId: String,
    val stats: Map<Stat, Int>,
    val level: Int = 1,
    val statPointsSpentInArc: Int = 0,             // total points allocated across the arc so far
    val skillIds: Set<SkillId> = emptySet(),
    val skillUsage: SkillUsage = SkillUsage(),
    val skillRefusals: SkillRefusals = SkillRefusals(),
    val hands: HandsState = HandsState(),
    val potionIds: List<PotionId> = emptyList(),
    val statuses: StatusPile = StatusPile(),
    val gold: Int = 0,
    val domains: Set<LadderId> = emptySet(),
    val pendingAdvantage: Boolean = false,         // next roll is at advantage
    val pendingDisadvantage: Boolean = false,      // next roll is at disadvantage
) {
    /** Whether this hero's statuses take it out of the scene. */
    fun isOutOfScene(catalog: StatusCatalog, ladders: LadderIds): Boolean =
        Statuses.isOutOfScene(statuses, catalog, ladders)

    /**
     * A stat missing from the map reads as 4 instead of failing, so a partial map is valid. With
     * an empty map every stat reads 4, and bestStat then returns the first entry, since ties keep
     * the earliest.
     */
    fun stat(stat: Stat): Int = stats[stat] ?: 4

    /** The first stat with the highest value, or COURAGE if there are no stats. */
    fun bestStat(): Stat = Stat.entries.maxByOrNull { stat(it) } ?: Stat.COURAGE

    /**
     * Held verbs come from the caller; hands is not consulted here.
     */
    fun moldContext(heldVerbIds: Set<VerbId>): MoldContext = MoldContext(skillIds, heldVerbIds)
}
