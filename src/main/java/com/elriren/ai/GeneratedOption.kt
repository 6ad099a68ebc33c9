package com.elriren.ai

import com.elriren.engine.Stat

/**
 * One generated choice: its [label], the [stat] it is tied to (if any), and [resolvesAs],
 * the outcome it resolves to.
 */
public data class GeneratedOption(
    val label: String,
    val stat: Stat?,
    val resolvesAs: String,
)
