package com.elriren.engine

/**
 * A mold offered under its own id and name, with where the option came from.
 */
data class NamedMoldOffer(
    val id: String,
    val name: String,
    /** Null for verbs with no sensible stat. */
    val stat: Stat?,
    /** How it lands, or null. */
    val effectLabel: String?,
    val source: OptionSource,
    /** Facts the gate reads. */
    val requires: List<String> = emptyList(),
    /** False when the gates read false. */
    val available: Boolean = true,
)
