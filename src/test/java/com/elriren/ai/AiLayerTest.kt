package com.elriren.ai

import com.elriren.engine.OptionSource
import com.elriren.engine.ProposedOption
import com.elriren.engine.Stat
import com.elriren.engine.WaveOption
import com.elriren.stubs.startLlmStandIn
import java.net.ServerSocket
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AiLayerTest {
    /**
     * Asked for port 0; the tests read the port actually bound from server.address.
     */
    private val server = startLlmStandIn(0)
    private val charter = javaClass.getResource("/ai/charter.txt")!!.readText()
    private val ctx = Prompts.SceneContext(
        heroName = "Grivoise", heroClass = "voleuse", heroRank = "débutant", heroFlaw = "Cupide", heroFlawText = "",
        companions = listOf("Perrine (barde)"), location = "la cave du Tonneau", npc = null, activeGags = emptyList(),
    )
    private val arbiter = "Grivoise force le cadenas. Le crochet casse. Perrine rit."
    private val authored = listOf(
        OptionCandidate("crocheter", "Crocheter la porte de la cave", Stat.DEXTERITY),
        OptionCandidate("soutirer", "Soutirer la clé au patron", null),
    )
    private val playable = listOf(
        WaveOption("w1", "Frapper le gobelin", "frapper", Stat.MUSCLES, OptionSource.UNIVERSAL),
        WaveOption("w2", "Observer la salle", "observer", null, OptionSource.UNIVERSAL),
    )

    /**
     * One LlmConfig feeds both the HTTP transport and the layer, so the base URL is the only thing
     * a test varies here.
     */
    private fun httpLayer(baseUrl: String) = LlmConfig(baseUrl, "").let { AiLayer(HttpLlmTransport(it), it, charter) }

    @After
    fun stop() = server.stop(0)

    @Test
    fun everyRoleIsAcceptedThroughHttpFromTheStandIn() = runBlocking {
        val ai = httpLayer("http://127.0.0.1:${server.address.port}/v1/")
        // warmUp is the first of the six calls that the status check at the end counts.
        assertTrue(ai.warmUp())
        // An accepted narration keeps the arbiter text whole and appends a sentence after it.
        assertEquals("$arbiter La cave du Tonneau n'a rien remarqué.", ai.narrate(ctx, "Crocheter", "échec", arbiter))
        assertEquals(
            listOf(GeneratedOption("Crocheter la porte de la cave, en douce", Stat.DEXTERITY, "crocheter"), GeneratedOption("Soutirer la clé au patron, sans hâte", null, "soutirer")),
            ai.proposeOptions(ctx, arbiter, authored),
        )
        assertEquals("Encore la porte résiste, et personne ne m'écoute.", ai.companionLine("Perrine", "barde", "la porte résiste", "Je l'avais dit.", arbiter))
        assertEquals(
            listOf(ProposedOption("Je tente bravement de frapper le gobelin", "frapper", Stat.MUSCLES), ProposedOption("Je tente bravement d'observer la salle", "observer", null)),
            ai.proposeWaveOptions(ctx, "Un gobelin garde la cave.", playable),
        )
        assertEquals(
            "Le greffier ouvre le dossier « Le tonneau ». Grivoise y figure, hélas. Grivoise casse 2 crochets. Perrine rit. La cave est vide. Dossier clos.",
            ai.chronicle("Grivoise", "Le tonneau", "La cave est vide.", listOf("Grivoise casse 2 crochets.", "Perrine rit.")),
        )
        // Six calls: warmUp plus five role calls. lastLatencyMs is zeroed through copy because
        // real timing varies from run to run.
        assertEquals(AiLayer.Status(enabled = true, calls = 6), ai.status.copy(lastLatencyMs = 0))
    }

    @Test
    fun serverDownAndRuleBreakingRepliesFallBack() = runBlocking {
        // Binding port 0 and closing the socket at once yields a port where nothing listens, so
        // the next request fails at the network level.
        val port = ServerSocket(0).use { it.localPort }
        val down = httpLayer("http://127.0.0.1:$port/v1")
        assertEquals(arbiter, down.narrate(ctx, "Crocheter", "échec", arbiter))
        assertTrue(down.status.lastError!!.startsWith("réseau"))

        // Captured by the transport below, so each reassignment changes what the next call
        // receives.
        var reply = ""
        val config = LlmConfig("http://127.0.0.1:$port", "", timeoutMs = 50)
        val ai = AiLayer(object : LlmTransport {
            // The one-second delay on "lent" is far beyond the 50 ms timeoutMs set just above.
            override suspend fun complete(request: LlmRequest): String = reply.also { if (it == "lent") delay(1_000) }
        }, config, charter)
        // Adds a number, "3 fois", that the arbiter text lacks, so the narration is expected to
        // fall back to the arbiter text.
        reply = "Grivoise force le cadenas, 3 fois. Le crochet casse. Perrine rit."
        assertEquals(arbiter, ai.narrate(ctx, "Crocheter", "échec", arbiter))
        // Drops the opening sentence of the arbiter text, which is also expected to fall back.
        reply = "Le crochet casse. Perrine rit."
        assertEquals(arbiter, ai.narrate(ctx, "Crocheter", "échec", arbiter))
        // The second option resolves as "voler", which is not among the authored ids, and the
        // whole list is expected to be discarded, not just that option.
        reply = """{"options":[{"label":"Crocheter la porte","resolves_as":"crocheter"},{"label":"Voler le tonneau","resolves_as":"voler"}]}"""
        assertEquals(emptyList<GeneratedOption>(), ai.proposeOptions(ctx, arbiter, authored))
        // Truncated JSON, which is expected to yield an empty list.
        reply = """{"options":[{"label":"Je frappe le gobelin fort","mold":"frapper""""
        assertEquals(emptyList<ProposedOption>(), ai.proposeWaveOptions(ctx, "Un gobelin.", playable))
        // The number 2 appears nowhere in the inputs, so the given default line is expected back.
        reply = "Encore 2 crochets, et personne ne m'écoute."
        assertEquals("Je l'avais dit.", ai.companionLine("Perrine", "barde", "la porte résiste", "Je l'avais dit.", arbiter))
        // The reply says 7 crochets where the facts say 2; a rejected chronicle yields null rather
        // than any fallback text.
        reply = "Grivoise casse 7 crochets. Dossier clos."
        assertNull(ai.chronicle("Grivoise", "Le tonneau", "La cave est vide.", listOf("Grivoise casse 2 crochets.")))
        reply = "lent"
        assertEquals(arbiter, ai.narrate(ctx, "Crocheter", "échec", arbiter))
        // Only the timeout case is checked for its message, which carries the configured 50 ms.
        assertEquals("délai dépassé (50 ms)", ai.status.lastError)
    }
}
