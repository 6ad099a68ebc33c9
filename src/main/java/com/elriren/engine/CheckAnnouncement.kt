package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Check prompt naming which Stat is tested and the threshold the roll is compared against.
 */
@Serializable
data class CheckAnnouncement(val stat: Stat, val threshold: Int)
