package com.elriren.engine

/** A companion's check result for a stat. */
data class CompanionRoll(val companionId: String, val stat: Stat, val result: CheckResult)
