package com.elriren.network

/** Les délais des échanges avec le relais. */
object RelayTiming {

    /** Entre deux passages à la boîte aux lettres. */
    const val POLL_INTERVAL_MS = 1_000L

    /** Après un échec, attente avant de réessayer. */
    const val BACKOFF_MS = 3_000L

    /** Nombre d'échecs avant d'avertir. */
    const val FAILURES_BEFORE_WARNING = 3
}
