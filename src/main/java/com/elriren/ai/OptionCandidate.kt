/*
 * Pairs an option's id and display label with a Stat, which may be null.
 */
package com.elriren.ai

import com.elriren.engine.Stat

data class OptionCandidate(
    val id: String,
    val label: String,
    val stat: Stat?,
)
