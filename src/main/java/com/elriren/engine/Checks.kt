@file:JvmName("ChecksKt")

package com.elriren.engine

/**
 * Core d20 check resolver. The kept d20 is compared against a threshold (lower is better);
 * it stays deterministic under a seeded [Rng].
 */
object Checks {

    /** Announcement of which Stat is tested, with its value as the threshold. */
    fun announce(stat: Stat, statValue: Int): CheckAnnouncement = CheckAnnouncement(stat, statValue)

    /** Resolve one check. Pure function of the inputs plus the rng's stream. */
    fun resolve(threshold: Int, mode: RollMode, rng: Rng): CheckResult {
        val rolls = when (mode) {
            RollMode.NORMAL -> listOf(rng.d20())
            // Two draws advance the rng stream twice, shifting every later seeded roll.
            RollMode.ADVANTAGE, RollMode.DISADVANTAGE ->
                listOf(rng.d20(), rng.d20())
        }
        val kept = when (mode) {
            RollMode.NORMAL -> rolls.single()
            // Lower is better, so Advantage keeps the minimum: rolls 7 and 15 keep 7.
            RollMode.ADVANTAGE -> rolls.min()
            RollMode.DISADVANTAGE -> rolls.max()
        }
        // Naturals are tested before the threshold, so a 20 is a catastrophe even when threshold
        // is 20 or more, and a 1 is an exploit even when threshold is below 1.
        val outcome = when {
            kept == 1 -> CheckOutcome.CRITICAL_EXPLOIT
            kept == 20 -> CheckOutcome.CATASTROPHE
            kept <= threshold -> CheckOutcome.SUCCESS
            else -> CheckOutcome.FAILURE
        }
        return CheckResult(threshold, mode, rolls, kept, outcome)
    }

    /**
     * Simple-threshold check auto-resolves only when the check is simple AND the scenario's
     * Domain tag is among the held domains. `domainTag` may be null to model a scenario with
     * no tag, in which case it can never auto-resolve.
     */
    fun isAutoSuccess(
        simple: Boolean,
        domainTag: String?,
        heldDomains: Set<String>,
    ): Boolean = simple && domainTag != null && domainTag in heldDomains
}

/** True for outcomes that count as a pass. */
val CheckOutcome.isSuccess: Boolean
    get() = this == CheckOutcome.SUCCESS || this == CheckOutcome.CRITICAL_EXPLOIT
