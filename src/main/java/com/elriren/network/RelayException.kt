package com.elriren.network

/** Échec de communication avec le relais. */
class RelayException(message: String, cause: Throwable? = null) : Exception(message, cause)
