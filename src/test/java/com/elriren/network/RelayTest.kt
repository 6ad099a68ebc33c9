package com.elriren.network

import com.elriren.stubs.RelayStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RelayTest {
    private val relay = RelayStandIn(0).apply { start() }
    /**
     * The base URL ends in a slash, so path joining must cope with it.
     */
    private val transport = HttpRelayTransport(RelayConfig("http://127.0.0.1:${relay.port}/"))

    @After
    fun stop() = relay.stop()

    /**
     * Passes only if the call throws a RelayException; success or any other exception fails.
     */
    private suspend fun refused(call: suspend () -> Unit) =
        assertTrue(runCatching { call() }.exceptionOrNull() is RelayException)

    @Test
    fun hostAndSeatsTalkThroughTheRelayUntilItCloses() = runBlocking {
        val host = transport.openRoom()
        assertTrue(host.isHost && Room.isValid(host.code))
        // The code typed in lower case with a dash after three characters still reaches the same
        // room.
        val typed = host.code.lowercase().let { it.take(3) + "-" + it.drop(3) }
        val ana = transport.joinRoom(typed)
        val bob = transport.joinRoom(host.code)
        assertEquals(host.code, ana.code)
        assertFalse(ana.isHost)
        assertNotEquals(ana.seat, bob.seat)

        val join = protocolJson.encodeToString(SeatMessage.serializer(), SeatMessage.Join(1, "Ana"))
        transport.send(ana, Envelope(from = "host", to = Envelope.HOST, payload = join))
        val story = transport.send(host, Envelope(from = "host", to = Envelope.BROADCAST, payload = "story"))
        transport.send(host, Envelope(from = "host", to = bob.seat, payload = "to-bob"))
        transport.send(host, Envelope(from = "host", to = ana.seat, payload = "to-ana"))

        val atHost = transport.poll(host, Envelope.HOST, 0)
        // The host sees the sender as Ana's seat, not the "host" written in the envelope's from.
        assertEquals(listOf(ana.seat), atHost.map { it.from })
        assertEquals(SeatMessage.Join(1, "Ana"), protocolJson.decodeFromString(SeatMessage.serializer(), atHost[0].payload))
        // Several channels are polled at once by joining them with commas; after seq 0 everything
        // is returned.
        val atAna = transport.poll(ana, "${ana.seat},${Envelope.BROADCAST}", 0)
        assertEquals(listOf("story", "to-ana"), atAna.map { it.payload })
        // Seqs rise across the whole room in send order, so Ana's join comes before the story the
        // host sent later.
        assertTrue(atAna[0].seq < atAna[1].seq && atHost[0].seq < atAna[0].seq)
        // Polling after the story's seq leaves only the message sent after it.
        assertEquals(listOf("to-ana"), transport.poll(ana, "${ana.seat},${Envelope.BROADCAST}", story).map { it.payload })
        assertEquals(emptyList<Envelope>(), transport.poll(host, Envelope.HOST, atHost[0].seq))

        refused { transport.poll(ana.copy(token = "faux"), ana.seat, 0) }
        // The code is picked so that it always differs from the real room's.
        refused { transport.joinRoom(if (host.code == "ABCD") "ABCE" else "ABCD") }
        transport.closeRoom(host)
        refused { transport.poll(ana, Envelope.BROADCAST, 0) }
        refused { transport.send(host, Envelope(from = "host", to = Envelope.BROADCAST, payload = "late")) }
    }
}
