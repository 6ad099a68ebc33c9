/*
 * Tests the host's handling of seat messages and the seat's folding of host messages, over the
 * real pack. Host.apply takes the session, the state, a hero id and a SeatMessage, and returns the
 * new state with a Received answer that either echoes the seq or gives a refusal reason.
 * Host.viewFor builds the view a seat shows for one hero. Seat.consume folds host envelopes into a
 * SeatState by seq, whatever order they arrive in.
 */
package com.elriren.network

import com.elriren.engine.EngineMold
import com.elriren.engine.Stat
import com.elriren.engine.StatusPile
import com.elriren.world.CharacterFactory
import com.elriren.world.ContentLoader
import com.elriren.world.GameSession
import com.elriren.world.SessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HostSeatTest {
    private val pack = ContentLoader.load({ path -> javaClass.getResource("/content/$path")!!.readText() })
    private val session = GameSession(pack)
    /**
     * The first potion in the pack's map; both tests hand it to h1.
     */
    private val potion = pack.potions.keys.first()

    /** Ana (a potion), Bob, and Cid out cold: the door is forced, the fight opens its first wave. */
    private fun fight(): SessionState {
        // Three knights: h1 carries the potion, and h3 starts at wound rank 3, so only h1 and h2
        // are awaited once the door is forced with seed 7.
        val cls = pack.classes.getValue("chevalier")
        val heroes = listOf(
            CharacterFactory.create("h1", "Ana", cls, pack).copy(potionIds = listOf(potion)),
            CharacterFactory.create("h2", "Bob", cls, pack),
            CharacterFactory.create("h3", "Cid", cls, pack).copy(statuses = StatusPile(woundRank = 3)),
        )
        val start = session.start(heroes, "h1", ContentLoader.DEFAULT_CRISIS_ID, seed = 7).state
        return session.act(start, "enfoncer-la-porte").state
    }

    private fun choose(seq: Long) = SeatMessage.Choose(seq, "frapper", Stat.MUSCLES)

    @Test
    fun hostAppliesSeatActsToTheOpenWave() {
        var state = fight()
        assertEquals(listOf("h1", "h2"), state.wave!!.pendingHeroIds)
        // Before acting, h1 has its turn and options, the annexes flee and potion in that order,
        // and Bob is still awaited.
        val before = Host.viewFor(session, pack, state, "h1", session.playableFor(state, "h1"))!!
        assertTrue(before.yourTurn && before.options.isNotEmpty())
        assertEquals(listOf(EngineMold.FLEE.jsonId, EngineMold.POTION.jsonId), before.annexes.map { it.moldId })
        assertEquals(listOf("Bob"), before.waitingFor)

        // A Join is accepted and echoes its seq 1 without changing whose turn it is.
        val join = Host.apply(session, state, "h1", SeatMessage.Join(1, "Ana"))
        assertEquals(HostMessage.Received(1, true), join.answer)
        val chosen = Host.apply(session, state, "h1", choose(2))
        assertEquals(HostMessage.Received(2, true), chosen.answer)
        state = chosen.state
        assertEquals(listOf("h2"), state.wave!!.pendingHeroIds)
        // h3 was never awaited, and the unknown mold "danser" is refused before any turn check.
        assertEquals(RefusalReason.NOT_AWAITED, Host.apply(session, state, "h3", choose(1)).answer.refusal)
        assertEquals(RefusalReason.UNKNOWN_MOLD, Host.apply(session, state, "h1", SeatMessage.Choose(3, "danser")).answer.refusal)

        // The potion can still be drunk after h1 has chosen; a second drink is refused as spent.
        val drunk = Host.apply(session, state, "h1", SeatMessage.Drink(4, potion))
        assertTrue(drunk.answer.accepted)
        state = drunk.state
        assertEquals(RefusalReason.POTION_SPENT, Host.apply(session, state, "h1", SeatMessage.Drink(5, potion)).answer.refusal)
        // Once h1 has chosen and drunk, its view keeps no turn, options or annexes; an unknown
        // hero gets no view, and the downed h3 shows "au-tapis".
        val after = Host.viewFor(session, pack, state, "h1", session.playableFor(state, "h1"))!!
        assertFalse(after.yourTurn)
        assertTrue(after.options.isEmpty() && after.annexes.isEmpty())
        assertNull(Host.viewFor(session, pack, state, "h9", emptyList()))
        assertEquals(listOf("au-tapis"), Host.viewFor(session, pack, state, "h3", emptyList())!!.statusIds)

        // The last awaited choice closes the wave, and any later choice is refused as WAVE_CLOSED.
        state = Host.apply(session, state, "h2", choose(1)).state
        assertTrue(state.wave!!.isClosed)
        assertEquals(RefusalReason.WAVE_CLOSED, Host.apply(session, state, "h1", choose(6)).answer.refusal)
    }

    /**
     * Wraps a HostMessage as JSON from the host to seat s1, under the given relay seq.
     */
    private fun envelope(seq: Long, message: HostMessage) =
        Envelope(seq, from = Envelope.HOST, to = "s1", payload = protocolJson.encodeToString(HostMessage.serializer(), message))

    @Test
    fun seatFoldsEveryHostMessageInSeqOrder() {
        val state = fight()
        val view = Host.viewFor(session, pack, state, "h1", session.playableFor(state, "h1"))!!
        // The envelopes arrive as seq 3, 1, 9, 2: the fold still seats h1, keeps the view and
        // takes the refusal of choice 2, and the unknown payload at seq 9 is skipped but still
        // moves seq to 9.
        var seat = Seat.consume(
            SeatState(),
            listOf(
                envelope(3, HostMessage.Received(2, accepted = false, refusal = RefusalReason.WAVE_CLOSED)),
                envelope(1, HostMessage.Seated("h1", "Ana")),
                Envelope(9, from = Envelope.HOST, to = "s1", payload = "{\"type\":\"inconnu\"}"),
                envelope(2, HostMessage.View(view)),
            ),
        )
        assertEquals(SeatState(heroId = "h1", heroName = "Ana", view = view, refusal = RefusalReason.WAVE_CLOSED, refusedSeq = 2, seq = 9), seat)

        // Thirteen stories at seq 10 to 22, of which only the last twelve, 2 to 13, are kept.
        val stories = (1..13).map { envelope(9L + it, HostMessage.Story("dit $it")) }
        // The accepted Received clears the refusal, Ended stores its text, and seq ends at the
        // highest envelope, 31.
        seat = Seat.consume(seat, stories + envelope(30, HostMessage.Received(3, true)) + envelope(31, HostMessage.Ended("fin")))
        assertEquals((2..13).map { "dit $it" }, seat.story)
        assertNull(seat.refusal)
        assertEquals("fin", seat.ended)
        assertEquals(31L, seat.seq)
    }
}
