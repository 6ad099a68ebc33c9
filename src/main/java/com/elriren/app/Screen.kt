package com.elriren.app

import com.elriren.engine.CheckResult
import com.elriren.engine.RollMode
import com.elriren.engine.Stat

/**
 * The single-player screen flow.
 */
sealed interface Screen {
    /**
     * Stateless screens are data objects, so each is a single value.
     */
    data object Creation : Screen
    data object Ceremony : Screen
    data object Scene : Screen
    /**
     * The check's action, stat, threshold and mode travel inside the screen value itself.
     */
    data class Roll(val actionId: String, val stat: Stat, val threshold: Int, val mode: RollMode) : Screen
    /**
     * [result] is the check verdict. [texts] are the lines shown for it.
     * [pending] means the verdict covered by [texts] is still in flight.
     */
    data class RollResult(
        val result: CheckResult,
        val texts: List<String>,
        val pending: Boolean = false,
    ) : Screen
    data object Chronicle : Screen
}
