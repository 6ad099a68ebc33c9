package com.elriren.engine

/**
 * How one order resolved; both OBEYS and OBEYS_HELD_BY_HAT count as obeying.
 */
data class CompanionOrderResolution(
    val companionId: String,
    val outcome: CompanionOrderOutcome,
    val action: CompanionAction,
    /** Tags describing the friction behind the outcome. */
    val frictionTags: Set<String> = emptySet(),
    /** Hat check result, or null when none was made. */
    val hatCheck: CheckResult? = null,
) {
    /** True unless the companion disobeys. */
    val obeys: Boolean get() = outcome != CompanionOrderOutcome.DISOBEYS
}
