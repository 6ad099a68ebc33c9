package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * One option in the pool. [source] says which generator produced it.
 */
@Serializable
data class WaveOption(
    val id: String,
    val label: String,
    val moldId: String,
    /** Null means no dice are rolled for this option. */
    val stat: Stat?,
    val source: OptionSource,
    val threshold: Int? = null,
    val effectLabel: String? = null,
) {
    /**
     * Derived from stat alone, so a threshold may be set even when no dice roll.
     */
    val rollsDice: Boolean get() = stat != null
}
