package com.elriren.network

/**
 * Le lien vers le relais : le métier (hôte, poste) ne sait pas par quel transport passent
 * les messages. Les échecs réseau s'incarnent en [RelayException].
 */
interface RelayTransport {

    /** Ouvre une salle. */
    @Throws(RelayException::class)
    suspend fun openRoom(): RoomSession

    /** Entre dans une salle. [code] normalisé par l'appelant ([Room.normalize]). */
    @Throws(RelayException::class)
    suspend fun joinRoom(code: String): RoomSession

    /** Pose un message dans la boîte du destinataire → son numéro d'ordre. */
    @Throws(RelayException::class)
    suspend fun send(session: RoomSession, envelope: Envelope): Long

    /** Relit la boîte [mailbox] après [since]. */
    suspend fun poll(session: RoomSession, mailbox: String, since: Long): List<Envelope>

    /** Ferme la salle. */
    suspend fun closeRoom(session: RoomSession)
}
