/*
 * Runs the host side of a relay room. openRoom gets a session from the transport and starts a
 * polling loop. That loop reads seat envelopes from the "host" mailbox, decodes them, applies them
 * through the controller and sends replies back. After each batch, diffuse pushes new journal
 * fragments to "all", and it pushes seat views and the ending when a state fingerprint changes.
 * The seats map is shared by join handling, the broadcasts and the free-hero queries, and it is
 * kept in Compose state for the UI with room, opening and error.
 */
package com.elriren.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elriren.network.Envelope
import com.elriren.network.HostMessage
import com.elriren.network.RefusalReason
import com.elriren.network.RelayException
import com.elriren.network.RelayTransport
import com.elriren.network.RoomSession
import com.elriren.network.SeatMessage
import com.elriren.network.protocolJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Hôte de la room relais : poll des enveloppes des sièges, décodage JSON,
 * application via controller.applyRemote, envoi des réponses et diffusion
 * des vues de siège et du récit.
 */
class RelayHost(
    private val controller: GameController,
    private val transport: RelayTransport,
    private val scope: CoroutineScope,
) {
    var room by mutableStateOf<RoomSession?>(null)
        private set
    var opening by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    val open: Boolean get() = room != null

    /** Noms des héros assignables qui n'ont pas encore de siège. */
    fun freeHeroNames(): List<String> {
        // A hero already held by any seat is excluded, and ids whose hero cannot be found are
        // dropped.
        val pris = seats.values.toSet()
        return controller.assignableHeroIds()
            .filter { it !in pris }
            .mapNotNull { controller.state?.party?.heroOrNull(it)?.name }
    }

    private var pollJob: Job? = null
    /**
     * Highest envelope seq handled so far, so each poll asks only for newer envelopes.
     */
    private var lastSeq = 0L
    private var lastFingerprint = ""
    /**
     * Number of journal entries already broadcast.
     */
    private var storySent = 0

    /** Ouvre la room et lance la boucle. */
    fun openRoom() {
        // Ignored while an open is pending or a room is already open.
        if (opening || open) return
        opening = true
        error = null
        scope.launch {
            try {
                val r = transport.openRoom()
                room = r
                lastSeq = 0L
                // Skips entries written before opening: with a journal of 5 entries, the first
                // Story sent is the sixth entry.
                storySent = controller.state?.journal?.size ?: 0
                boucle(r)
            } catch (e: RelayException) {
                error = e.message
            } finally {
                // boucle only launches the loop and returns, so opening clears as soon as the room
                // is set.
                opening = false
            }
        }
    }

    fun closeRoom() {
        val r = room
        pollJob?.cancel()
        pollJob = null
        room = null
        seats = emptyMap()
        // room and seats are cleared first, so open turns false at once; closing happens in its
        // own coroutine and any failure is dropped.
        if (r != null) scope.launch { runCatching { transport.closeRoom(r) } }
    }

    private fun boucle(r: RoomSession) {
        pollJob?.cancel()
        pollJob = scope.launch {
            while (isActive) {
                try {
                    val lot = transport.poll(r, mailbox = "host", since = lastSeq)
                    // Sorting by seq plus maxOf keeps the cursor from moving backwards within a
                    // batch.
                    for (env in lot.sortedBy { it.seq }) {
                        lastSeq = maxOf(lastSeq, env.seq)
                        traite(r, env)
                    }
                    diffuse(r)
                    error = null
                    delay(1_000)
                } catch (e: RelayException) {
                    error = e.message
                    // On a relay error the loop records it, waits 3 s instead of 1 s and polls
                    // again until cancelled.
                    delay(3_000)
                }
            }
        }
    }

    private suspend fun traite(r: RoomSession, env: Envelope) {
        val msg = runCatching { protocolJson.decodeFromString(SeatMessage.serializer(), env.payload) }.getOrNull()
            ?: return // message corrompu : écarté silencieusement (jetable)
        val seat = env.from
        if (msg is SeatMessage.Join) {
            // Pas de héros libre → le siège reste muet.
            val heroId = seats[seat] ?: prochainHerosLibre() ?: return
            seats = seats + (seat to heroId)
            val hero = controller.state?.party?.heroOrNull(heroId) ?: return
            // Order sent: Seated, then the acknowledgement, then the first view.
            envoie(r, seat, HostMessage.Seated(hero.id, hero.name))
            envoie(r, seat, HostMessage.Received(msg.clientSeq, true))
            controller.seatViewFor(heroId)?.let { envoie(r, seat, HostMessage.View(it)) }
            return
        }
        val heroId = seats[seat]
        if (heroId == null) {
            // Only Join is accepted from a seat without a hero.
            envoie(r, seat, HostMessage.Received(msg.clientSeq, false, RefusalReason.NOT_AWAITED))
            return
        }
        // The controller builds the reply, which goes only to the sending seat.
        envoie(r, seat, controller.applyRemote(heroId, msg))
    }

    /** Pousse tout fragment NOUVEAU du récit, puis les vues de siège si
     *  l'empreinte de l'état a changé, et la fin de partie le cas échéant. */
    private suspend fun diffuse(r: RoomSession) {
        val s = controller.state ?: return
        // Any change in beat, wave, pending heroes, journal size, gauges, ending, seat count,
        // potions or AI activity alters this string; for example, a new seat changes seats.size
        // and triggers views for every seat.
        val fp = listOf(
            s.currentBeatId, s.waveIndex, s.wave?.pendingHeroIds, s.journal.size,
            s.danger?.ourGauge, s.danger?.monsterGauge, s.endingType, seats.size,
            s.wave?.potionIdsByHero, controller.aiBusy,
        ).joinToString("|")
        if (s.journal.size > storySent) {
            for (c in s.journal.drop(storySent)) {
                envoie(r, "all", HostMessage.Story(c.text))
            }
            storySent = s.journal.size
        }
        if (fp == lastFingerprint) return
        lastFingerprint = fp
        for ((seat, heroId) in seats) {
            controller.seatViewFor(heroId)?.let { envoie(r, seat, HostMessage.View(it)) }
        }
        if (s.endingType != null) {
            // Sent again on each fingerprint change while an ending is set.
            envoie(r, "all", HostMessage.Ended(controller.endingTextForSeats()))
        }
    }

    /** Premier héros assignable sans siège. */
    private fun prochainHerosLibre(): String? {
        val pris = seats.values.toSet()
        return controller.assignableHeroIds().firstOrNull { it !in pris }
    }

    private suspend fun envoie(r: RoomSession, to: String, msg: HostMessage) {
        // Encoding and send failures are swallowed so one bad reply cannot stop the loop.
        runCatching {
            val payload = protocolJson.encodeToString(HostMessage.serializer(), msg)
            transport.send(r, Envelope(from = "host", to = to, payload = payload))
        } // envoi raté : ignoré. Jamais de throw.
    }

    /** siège → id du PJ tenu. */
    var seats by mutableStateOf<Map<String, String>>(emptyMap())
        private set
}
