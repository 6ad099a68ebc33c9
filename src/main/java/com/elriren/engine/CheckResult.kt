package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Resolved check.
 *
 * @property rolls every d20 actually rolled (1 for [RollMode.NORMAL], 2 otherwise).
 * @property kept the roll used for the outcome (lowest for Advantage, highest for Disadvantage).
 */
@Serializable
data class CheckResult(
    val threshold: Int,
    val mode: RollMode,
    val rolls: List<Int>,
    val kept: Int,
    val outcome: CheckOutcome,
)
