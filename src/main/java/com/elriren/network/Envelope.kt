package com.elriren.network

import kotlinx.serialization.Serializable

/**
 * Wrapper for every message between host and player. The payload is carried
 * as an opaque string.
 */
@Serializable
data class Envelope(
    val seq: Long = 0,
    val protocol: Int = 1,
    val from: String,
    val to: String,
    val payload: String,
) {
    /**
     * Reserved from/to values; seq and protocol fall back to 0 and 1 when absent.
     */
    companion object {
        /** "to" value meaning every player. */
        const val BROADCAST = "all"

        /** "from" value meaning the host. */
        const val HOST = "host"
    }
}
