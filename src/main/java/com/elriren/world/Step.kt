package com.elriren.world

/**
 * Result of one advancement: the new state plus the [events] it produced.
 */
data class Step(
    val state: SessionState,
    val events: List<GameEvent>,
)
