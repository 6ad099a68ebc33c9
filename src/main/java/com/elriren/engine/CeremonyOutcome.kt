package com.elriren.engine

/** A pure effect of one confirmed [CeremonyChoice]. */
data class CeremonyOutcome(
    val stats: Map<Stat, Int>,
    /** The owned-skill IDs after this choice. */
    val skillIds: Set<String>,
    val statPointsSpentInArc: Int,
)
