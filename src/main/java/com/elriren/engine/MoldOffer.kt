package com.elriren.engine

/**
 * A universal mold offered under a display name, with the stats it may roll.
 */
data class MoldOffer(
    val mold: UniversalMold,
    val name: String,
    val stats: List<Stat>,
    /** Which facts the gate reads. */
    val requires: List<String> = emptyList(),
    val inDanger: Boolean = true,
    /** The class exempt from disadvantage on this offer, or null. */
    val disadvantageUnlessClass: String? = null,
)
