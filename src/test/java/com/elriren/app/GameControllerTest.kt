package com.elriren.app

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.elriren.db.ElrirenDb
import com.elriren.ai.AiLayer
import com.elriren.ai.HttpLlmTransport
import com.elriren.ai.LlmConfig
import com.elriren.ai.LlmRequest
import com.elriren.ai.LlmTransport
import com.elriren.content.EndingType
import com.elriren.engine.OptionSource
import com.elriren.engine.Stat
import com.elriren.network.Envelope
import com.elriren.network.HttpRelayTransport
import com.elriren.network.RelayConfig
import com.elriren.network.RelayException
import com.elriren.network.RelayTransport
import com.elriren.network.RoomSession
import com.elriren.stubs.RelayStandIn
import com.elriren.stubs.startLlmStandIn
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import com.elriren.world.GameEvent
import com.elriren.save.SessionStore
import com.elriren.world.ContentLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.net.ServerSocket
import java.util.Properties

/** Records what the game asks to speak. */
class RecordingSpeaker : NarrationSpeaker {
    /**
     * Holds each spoken text in call order; tests compare its size before and after a step to see
     * whether that step spoke.
     */
    val spoken = mutableListOf<String>()
    /**
     * Counts stop() calls; the voice test expects exactly one after the voice is turned off.
     */
    var stops = 0
    override fun speak(text: String) { spoken += text }
    override fun stop() { stops++ }
}

/**
 * Loaded once for the whole file from classpath resources under /content/; a missing resource
 * throws through !!, so every test fails at load time.
 */
val testPack = ContentLoader.load({ path -> GameControllerTest::class.java.getResource("/content/$path")!!.readText() })

/**
 * Opens the SQLite file through the JDBC driver with the ElrirenDb schema and the wall clock;
 * calling it again on the same file shows that saves outlive a store instance.
 */
fun newStore(file: File) =
    SessionStore(ElrirenDb(JdbcSqliteDriver("jdbc:sqlite:${file.path}", Properties(), ElrirenDb.Schema)), System::currentTimeMillis)

/** Plays whatever the screen asks until the chronicle, striking (or else taking a universal move) in every wave. */
fun GameController.playToEnd(settle: GameController.() -> Unit = {}) {
    // Caps the play at 300 moves; if neither Chronicle nor Creation is reached, the loop ends
    // without failing, and the caller's own screen assertion catches it.
    repeat(300) {
        // Runs before the screen is read on each move, so a caller can wait for pending AI work
        // before acting.
        settle()
        when (val s = screen) {
            is Screen.Roll -> confirmRoll(s.actionId)
            is Screen.RollResult -> continueAfterRoll()
            // Takes the first ceremony choice; with no ceremony or an empty choice list, the empty
            // ceremony is dismissed instead so play can go on.
            Screen.Ceremony -> ceremony?.choices?.firstOrNull()?.let(::ceremonyChoice) ?: dismissEmptyCeremony()
            // In danger the strike mold "frapper" is preferred, then the first universal option,
            // then the first option at all (first() throws on an empty list); out of danger the
            // last available action is tried.
            Screen.Scene -> if (inDanger) chooseWaveOption(waveOptions().let { o -> o.firstOrNull { it.moldId == "frapper" } ?: o.firstOrNull { it.source == OptionSource.UNIVERSAL } ?: o.first() })
                else tryAction(availableActions().last().id)
            // Creation also stops the loop, since there is no table left to play on.
            Screen.Chronicle, Screen.Creation -> return
        }
    }
}

class GameControllerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own database file, which
     * reset deletes.
     */
    private val dbFile = File.createTempFile("elriren", ".db")

    @Before
    fun store() {
        // Controllers find their saves through this global store, including controllers a test
        // creates later.
        SaveRuntime.store = newStore(dbFile)
    }

    @After
    fun reset() {
        SaveRuntime.store = null
        AiRuntime.layer = null
        dbFile.delete()
    }

    /**
     * Seats a thief with no stat choice and a knight choosing MUSCLES; the 0 and the company name
     * are passed as given.
     */
    private fun twoPlayerTable(speaker: NarrationSpeaker = RecordingSpeaker()) = GameController(testPack, speaker).apply {
        createTable(listOf(GameController.PlayerDraft("Ana", "voleur", null), GameController.PlayerDraft("Bob", "chevalier", Stat.MUSCLES)), 0, "Les Rats")
    }

    @Test
    fun aTableOfTwoPlaysFromCreationToItsChronicle() {
        val c = twoPlayerTable()
        assertEquals(Screen.Scene, c.screen)
        val lockpick = c.availableActions().first { it.id == "crocheter-la-cave" }
        // The lockpick is an automatic action: its chip is Auto and trying it logs an Auto line
        // without opening a roll screen.
        assertEquals(com.elriren.app.ui.ChipKind.Auto, c.chipKind(lockpick))
        c.tryAction(lockpick.id)
        assertTrue(c.log.any { it is LogLine.Auto })

        // Studying the goblin asks for a BRAINS roll; confirming it and continuing past the result
        // leaves the table in danger.
        c.tryAction("etudier-le-gobelin")
        val roll = c.screen as Screen.Roll
        assertEquals(Stat.BRAINS, roll.stat)
        c.confirmRoll(roll.actionId)
        assertTrue(c.screen is Screen.RollResult)
        c.continueAfterRoll()
        assertTrue(c.inDanger)

        // After the first hero answers, progress reads 1 of 2 and the turn moves to the other
        // hero; closing the wave early still resolves it and logs dice.
        val first = c.waveCurrentHero()!!
        c.chooseWaveOption(c.waveOptions().first())
        assertEquals(1 to 2, c.waveProgress())
        assertTrue(c.waveCurrentHero()!!.id != first.id)
        c.closeWave()
        assertTrue(c.log.any { it is LogLine.Dice })

        c.playToEnd()
        assertEquals(Screen.Chronicle, c.screen)
        assertNotNull(c.chronicle)
        assertTrue(c.endingTextForSeats().isNotBlank())
    }

    @Test
    fun aSavedGameResumesInANewControllerAndANewGameKeepsItUntilItsTable() {
        val c = twoPlayerTable()
        c.tryAction("crocheter-la-cave")
        // The roll is confirmed by action id without a Roll screen first; continuing afterwards
        // leaves the table in danger, and that state is what the next controller resumes.
        c.confirmRoll("charger-dans-le-tas")
        c.continueAfterRoll()
        // The new controller sees the save only through the shared SaveRuntime.store.
        val fresh = GameController(testPack, RecordingSpeaker())
        assertTrue(fresh.hasSavedGame)
        val staged = mutableListOf<GameEvent>()
        fresh.setOnEvents { staged += it }
        fresh.resume()
        // The resumed state equals the first one except for the wave, which comes back null, while
        // the table stays in danger.
        assertEquals(c.state!!.copy(wave = null), fresh.state)
        assertTrue(fresh.inDanger)
        // Resuming emits exactly one event, a Narration repeating the last journal entry.
        assertEquals(c.state!!.journal.last().text, (staged.single() as GameEvent.Narration).text)

        // A level the company earned and a potion found wait in the save too.
        val s = fresh.state!!
        // Writes a potion for h1 and party level 2 straight into the save, so the next resume has
        // a level to award and a potion to offer.
        val ana = s.party.hero("h1").copy(potionIds = listOf("piquette-du-courage"))
        SaveRuntime.store!!.save(s.copy(party = s.party.withHero(ana).copy(progress = s.party.progress.copy(level = 2))))
        val later = GameController(testPack, RecordingSpeaker()).apply { resume() }
        // Each of the two heroes gets a ceremony before play returns to the scene, and after both
        // are done both heroes are at level 2.
        repeat(2) {
            assertEquals(Screen.Ceremony, later.screen)
            later.ceremonyChoice(later.ceremony!!.choices.first())
        }
        assertEquals(listOf(2, 2), later.state!!.party.heroes.map { it.level })
        assertEquals(Screen.Scene, later.screen)
        // wavePotions pairs each potion id with other data, and only the id is checked; once the
        // potion is drunk, the "potion" annex disappears from waveAnnexes.
        assertEquals(listOf("piquette-du-courage"), later.wavePotions().map { it.first })
        later.drinkWavePotion("piquette-du-courage")
        assertTrue(later.waveAnnexes().none { it.moldId == "potion" })

        // newGame drops the controller's state but keeps the save: hasSavedGame stays true, and a
        // fresh store on the same file still loads it.
        later.newGame()
        assertTrue(later.hasSavedGame)
        assertNull(later.state)
        assertNotNull(newStore(dbFile).load())

        // The levels an ending brings are chosen before its chronicle.
        SaveRuntime.store!!.save(s.copy(danger = null, endingType = EndingType.CLEAN_SUCCESS, party = s.party.copy(progress = s.party.progress.copy(level = 2))))
        later.resume()
        assertEquals(Screen.Ceremony, later.screen)
    }

    @Test
    fun voiceOnSpeaksNarrationAndOffStops() {
        val speaker = RecordingSpeaker()
        val c = GameController(testPack, speaker)
        // The voice is turned on before the table exists, so the opening narration is already
        // spoken.
        c.setTts(true)
        c.createTable(listOf(GameController.PlayerDraft("Ana", "voleur", null)), 0, "")
        assertTrue(speaker.spoken.isNotEmpty())
        // A single player draft still yields a party of three heroes.
        assertEquals(3, c.state!!.party.heroes.size)
        c.setTts(false)
        assertEquals(1, speaker.stops)
        val heard = speaker.spoken.size
        // With the voice off, trying an action adds nothing to spoken.
        c.tryAction("crocheter-la-cave")
        assertEquals(heard, speaker.spoken.size)
    }

    @Test
    fun theAiLayerWordsTheOptionsAndWritesTheNarrationTheCompanionAndTheChronicle() {
        val server = startLlmStandIn(0)
        try {
            playsWithTheLayer(server.address.port, written = true)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withTheLayerDownEveryTextIsTheTemplateAndTheJournalMarksTheNarration() {
        // The socket takes a free port and closes it at once, so nothing listens there and every
        // LLM call fails, which must count at least one fallback.
        playsWithTheLayer(ServerSocket(0).use { it.localPort }, written = false)
        assertTrue(AiRuntime.layer!!.status.fallbacks > 0)
    }

    /**
     * Every check compares against written, so the same play confirms the AI texts when the layer
     * answers and the template texts when it does not.
     */
    private fun playsWithTheLayer(port: Int, written: Boolean) {
        val charter = javaClass.getResource("/ai/charter.txt")!!.readText()
        // Synchronized because the transport may be called from coroutine threads while the test
        // thread reads the list.
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        AiRuntime.layer = LlmConfig("http://127.0.0.1:$port/v1", "").let { config ->
            val http = HttpLlmTransport(config)
            // Records the content of the last message of each request before passing it unchanged
            // to the real HTTP transport.
            val recording = object : LlmTransport {
                override suspend fun complete(request: LlmRequest): String {
                    asked += request.messages.last().content
                    return http.complete(request)
                }
            }
            AiLayer(recording, config, charter)
        }
        val heard = mutableListOf<GameEvent>()
        val c = GameController(testPack, RecordingSpeaker())
        c.setOnEvents { events -> heard += events }
        c.createTable(listOf(GameController.PlayerDraft("Ana", "chevalier", null)), 0, "")
        c.awaitAi()
        // With the layer up, every action label is reworded to contain ", ".
        assertEquals(written, c.availableActions().all { ", " in it.label })

        // A level the company earned: a companion cheers the first ceremony.
        val s = c.state!!
        // Saving level 2 and resuming opens a ceremony, and its choice makes a companion speak
        // once.
        SaveRuntime.store!!.save(s.copy(party = s.party.copy(progress = s.party.progress.copy(level = 2))))
        c.resume()
        c.ceremonyChoice(c.ceremony!!.choices.first())
        c.awaitAi()
        assertEquals(written, heard.filterIsInstance<GameEvent.CompanionSays>().single().text.startsWith("Encore un niveau gagné"))
        // The companion prompt must state the level-up that just happened.
        assertTrue(asked.any { "Ce qui vient d'arriver : Ana passe au niveau 2." in it })

        c.confirmRoll("enfoncer-la-porte")
        // The roll result stays pending while the layer writes its narration; awaitAi clears it.
        assertTrue((c.screen as Screen.RollResult).pending)
        c.awaitAi()
        assertFalse((c.screen as Screen.RollResult).pending)
        c.continueAfterRoll()
        assertEquals(written, heard.filterIsInstance<GameEvent.Narration>().last().text.contains(Regex("(remarqué|Consigné|tombe|classé)\\.$")))
        // A Text log line flagged aiFallback appears only when the layer is down.
        assertEquals(!written, c.log.any { it is LogLine.Text && it.aiFallback })

        assertTrue(c.inDanger)
        assertEquals(written, c.waveOptions().all { it.label.startsWith("Je tente bravement") })
        // awaitAi is passed as settle, so every move waits for the layer first.
        c.playToEnd { awaitAi() }
        assertEquals(written, c.chronicle!!.story.startsWith("Le greffier ouvre le dossier"))
        // Every wave and companion prompt is told what has just happened.
        assertTrue(asked.count { "Situation : " in it } > 1)
        // More than one prompt carries a situation, and none carries an empty one: a label
        // followed directly by a line break.
        assertTrue(asked.none { Regex("(Situation|Ce qui vient d'arriver) : \n").containsMatchIn(it) })
    }

    @Test
    fun aPhoneJoinsTheHostsRoomAndPlaysItsHeroInTheWave() {
        val relay = RelayStandIn(0).apply { start() }
        val transport = HttpRelayTransport(RelayConfig("http://127.0.0.1:${relay.port}"))
        // The same scope runs both the host and the phone coroutines and is cancelled in finally.
        val scope = MainScope()
        val c = twoPlayerTable()
        c.tryAction("crocheter-la-cave")
        c.confirmRoll("charger-dans-le-tas")
        c.continueAfterRoll()
        val host = RelayHost(c, transport, scope)
        try {
            host.openRoom()
            await { host.room != null }
            // Only the second seat's hero is offered to joining phones.
            assertEquals(listOf("Bob"), host.freeHeroNames())
            // A Join that the relay refuses leaves the phone unseated and free to join again.
            var refuse = true
            // Delegates everything to the real transport except send, which throws a
            // RelayException while refuse is true.
            val flaky = object : RelayTransport by transport {
                override suspend fun send(session: RoomSession, envelope: Envelope): Long =
                    if (refuse) throw RelayException("HTTP 503") else transport.send(session, envelope)
            }
            val phone = ManetteController(flaky, scope)
            phone.join(host.room!!.code, "Zoé")
            // Waits until the refused join has set an error and finished joining.
            await { phone.error != null && !phone.joining }
            assertFalse(phone.connected)
            refuse = false
            // The second join uses the lower-case code and now goes through.
            phone.join(host.room!!.code.lowercase(), "Zoé")
            await { phone.seat.view?.yourTurn == true }
            assertEquals("h2", phone.seat.heroId)
            assertTrue(phone.connected)
            phone.choose(phone.seat.view!!.options.first())
            // The host records the phone's choice under h2 in the open wave, and the host's
            // current hero is h1.
            await { c.state!!.wave?.choices?.containsKey("h2") == true }
            assertEquals("h1", c.waveCurrentHero()!!.id)
        } finally {
            host.closeRoom()
            scope.cancel()
            relay.stop()
        }
    }

    private fun await(condition: () -> Boolean) {
        // 500 polls, 20 ms apart, give about 10 s before the AssertionError.
        repeat(500) { if (condition()) return; Thread.sleep(20) }
        throw AssertionError("waited 10 s in vain")
    }

    private fun GameController.awaitAi() = await { !aiBusy }
}
