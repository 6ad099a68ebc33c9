/*
 * Runs one controller seat against a relay. join sends a Join message to the host, and only after
 * it is delivered does it publish the room and start a polling loop that folds fetched batches
 * into seat. choose and drink post further seat messages, all numbered from one shared counter.
 * The observable fields are written both by callers and by coroutines on the given scope, and
 * leave cancels polling and resets the session state.
 */
package com.elriren.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elriren.engine.WaveOption
import com.elriren.network.Envelope
import com.elriren.network.RelayException
import com.elriren.network.RelayTransport
import com.elriren.network.Room
import com.elriren.network.RoomSession
import com.elriren.network.Seat
import com.elriren.network.SeatMessage
import com.elriren.network.SeatState
import com.elriren.network.protocolJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Contrôleur d'une manette : rejoint la salle de l'hôte, lui envoie les
 * demandes du siège (Join / Choose / Drink) et sonde le relais pour suivre
 * l'état du siège.
 */
class ManetteController(
    private val transport: RelayTransport,
    private val scope: CoroutineScope,
) {
    var seat: SeatState by mutableStateOf(SeatState())
        private set

    var room: RoomSession? by mutableStateOf(null)
        private set

    var joining: Boolean by mutableStateOf(false)
        private set

    var error: String? by mutableStateOf(null)
        private set

    var lost: Boolean by mutableStateOf(false)
        private set

    private var pollJob: Job? = null
    /**
     * Incremented before every message, so the first Join carries 1. leave does not reset it.
     */
    private var clientSeq = 0L
    /**
     * Counts consecutive poll failures. Any successful poll sets it back to zero.
     */
    private var failures = 0

    val connected: Boolean get() = room != null

    /** Rejoint la salle de l'hôte à partir de son code. */
    fun join(code: String, playerName: String) {
        // Blocks a second join while one is in flight or a room is already held.
        if (joining || connected) return
        joining = true
        error = null
        scope.launch {
            try {
                val salle = transport.joinRoom(Room.normalize(code))
                clientSeq++
                send(salle, SeatMessage.Join(clientSeq, playerName))
                // Connected only once the host has the Join.
                room = salle
                // If send throws, control skips this line and the room assignment above it, so
                // room stays null and no polling starts.
                sonde(salle)
            } catch (e: RelayException) {
                error = e.message
            } finally {
                joining = false
            }
        }
    }

    fun choose(option: WaveOption) {
        val salle = room ?: return
        // The counter is bumped and copied synchronously, so the coroutine sends the number taken
        // at call time even if another call increments it first.
        clientSeq++
        val seq = clientSeq
        scope.launch {
            // A failed send is dropped silently, leaving error untouched.
            runCatching { send(salle, SeatMessage.Choose(seq, option.moldId, option.stat)) }
        }
    }

    fun drink(potionId: String) {
        val salle = room ?: return
        clientSeq++
        val seq = clientSeq
        scope.launch {
            runCatching { send(salle, SeatMessage.Drink(seq, potionId)) }
        }
    }

    /** Acquitte le refus courant. */
    fun acknowledgeRefusal() {
        seat = Seat.acknowledgeRefusal(seat)
    }

    fun leave() {
        pollJob?.cancel()
        pollJob = null
        room = null
        seat = SeatState()
        failures = 0
        lost = false
    }

    private fun sonde(salle: RoomSession) {
        // Cancels any earlier loop so only one poll runs at a time.
        pollJob?.cancel()
        pollJob = scope.launch {
            // Boîte du siège plus la boîte commune à tous
            val boites = "${salle.seat},all"
            while (isActive) {
                try {
                    // seat.seq is read again on every pass, so the cursor follows whatever the
                    // last consume stored.
                    val lot = transport.poll(salle, boites, seat.seq)
                    if (lot.isNotEmpty()) seat = Seat.consume(seat, lot)
                    failures = 0
                    lost = false
                    delay(1000L)
                } catch (e: RelayException) {
                    // The first two failures only wait 3 s each. The third sets lost and error,
                    // and the loop keeps retrying. A later success clears lost but not error.
                    if (++failures >= 3) {
                        lost = true
                        error = e.message
                    }
                    delay(3000L)
                }
            }
        }
    }

    private suspend fun send(salle: RoomSession, message: SeatMessage) {
        transport.send(
            salle,
            Envelope(
                from = salle.seat,
                to = Envelope.HOST,
                payload = protocolJson.encodeToString(SeatMessage.serializer(), message),
            ),
        )
    }
}
