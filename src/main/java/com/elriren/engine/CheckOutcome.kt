package com.elriren.engine

/**
 * How a check resolved.
 */
enum class CheckOutcome {
    /** Kept roll == 1. */
    CRITICAL_EXPLOIT,

    /** Kept roll <= threshold. */
    SUCCESS,

    /** Valid roll, not a nat, but > threshold. */
    FAILURE,

    /** Kept roll == 20. */
    CATASTROPHE,
}
