package com.elriren.network

/** Qui je suis dans la salle. */
data class RoomSession(
    val code: String,
    val token: String,
    val seat: String,
) {
    /**
     * The host is recognised solely by the literal seat name "host".
     */
    val isHost: Boolean get() = seat == "host"
}
