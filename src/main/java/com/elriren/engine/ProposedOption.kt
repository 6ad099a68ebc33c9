package com.elriren.engine

/**
 * An option proposed to the player: a label, the mold it comes from, and optionally the stat and
 * [Effect] it carries.
 */
data class ProposedOption(
    val label: String,
    val moldId: String,
    val stat: Stat?,
    val effect: Effect? = null,
)
