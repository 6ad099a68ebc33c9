package com.elriren.engine

/**
 * Result of an attempt to close a wave: the resulting [state] and why it was or wasn't closed.
 */
data class WaveClosure(
    val state: WaveState,
    val outcome: Outcome,
) {
    enum class Outcome {
        CLOSED,
        REFUSED_NOT_LEADER,
        REFUSED_ALREADY_CLOSED,
        REFUSED_NOT_ALLOWED,
        ;

        /**
         * Only CLOSED yields true; every REFUSED outcome, including REFUSED_ALREADY_CLOSED, yields
         * false.
         */
        val isClosed: Boolean get() = this == CLOSED
    }
}
