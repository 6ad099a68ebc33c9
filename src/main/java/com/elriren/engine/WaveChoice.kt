package com.elriren.engine

/**
 * One hero's pick in a wave. Wave.submit keeps at most one per heroId.
 */
data class WaveChoice(
    val heroId: String,
    val mold: MoldRef,
    /** La stat engagée par l'action, si elle en a une. */
    val stat: Stat? = null,
    /** La figurine visée, si le mouvement en fait une cible. */
    val targetId: String? = null,
)
