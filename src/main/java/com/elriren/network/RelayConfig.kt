package com.elriren.network

/** Où parle le relais. */
data class RelayConfig(
    /** Adresse racine du relais. */
    val baseUrl: String,
)
