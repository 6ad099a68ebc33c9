/*
 * Drives the whole Compose App with the content pack from test resources and a speaker that only
 * records text. startScene walks through the title menu, creation and the opening pages until the
 * first actions of the default crisis appear; most tests then branch from there. They cover a roll
 * and its verdict, the back key opening and closing the menu, journal and licences, and
 * confirmation before a new game. The last test runs StagePlayer alone and checks that stage cues
 * wait behind an open page.
 */
package com.elriren.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_count_solo
import com.elriren.app.resources.creation_start
import com.elriren.app.resources.hero_line
import com.elriren.app.resources.journal_close
import com.elriren.app.resources.journal_title
import com.elriren.app.resources.licenses_text
import com.elriren.app.resources.menu_confirm_no
import com.elriren.app.resources.menu_confirm_yes
import com.elriren.app.resources.menu_journal
import com.elriren.app.resources.menu_licenses
import com.elriren.app.resources.menu_new_game
import com.elriren.app.resources.menu_new_game_confirm
import com.elriren.app.resources.menu_title
import com.elriren.app.resources.menu_voice
import com.elriren.app.resources.roll_button
import com.elriren.app.resources.roll_catastrophe
import com.elriren.app.resources.roll_continue
import com.elriren.app.resources.roll_exploit
import com.elriren.app.resources.roll_failure
import com.elriren.app.resources.roll_success
import com.elriren.app.resources.roll_threshold_prefix
import com.elriren.app.resources.stage_more_hint
import com.elriren.app.resources.stage_tap_hint
import com.elriren.app.ui.PlatformBack
import com.elriren.app.ui.StagePlayer
import com.elriren.content.ActionDef
import com.elriren.engine.SceneExit
import com.elriren.stage.Pose
import com.elriren.world.GameEvent
import com.elriren.world.ContentLoader
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class AppTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Each content path resolves to a classpath resource under /content/; a missing file fails
     * with a null assertion.
     */
    private val pack = ContentLoader.load({ path -> javaClass.getResource("/content/$path")!!.readText() })
    private val spoken = mutableListOf<String>()
    /**
     * Stores every narrated line so startScene can check that voice output happened.
     */
    private val speaker = object : NarrationSpeaker {
        override fun speak(text: String) { spoken += text }
        override fun stop() {}
    }

    /**
     * getString suspends, so the UI strings are fetched with runBlocking to match on-screen text.
     */
    private fun text(res: StringResource) = runBlocking { getString(res) }
    private fun node(res: StringResource) = rule.onNodeWithText(text(res))
    /**
     * True when at least one node carries the label, without failing the way a single-node query
     * would.
     */
    private fun shown(label: String) = rule.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Asserts that the back press was handled.
     */
    private fun back() = rule.runOnIdle { assertTrue(PlatformBack.back()) }

    /** Title (voice on) → new game → solo, a class, a name → start; the pages are read until the actions show. */
    private fun startScene(): List<ActionDef> {
        rule.setContent { App(pack, speaker) }
        // Voice is switched on first so that narration reaches the recording speaker.
        node(Res.string.menu_voice).performClick()
        node(Res.string.menu_new_game).performClick()
        node(Res.string.creation_count_solo).performClick()
        // Picks the pack's last class by its displayed name.
        rule.onNodeWithText(pack.classes.values.last().name).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Gaston")
        node(Res.string.creation_start).performClick()
        val crisis = pack.crises.getValue(ContentLoader.DEFAULT_CRISIS_ID)
        // The first four actions of the default crisis's start beat; these labels show when the
        // pages end.
        val actions = crisis.beats.first { it.id == crisis.startBeat }.actions.take(4)
        // A page shows either hint, so either one identifies the node to tap.
        val page = hasText(text(Res.string.stage_tap_hint), substring = true) or
            hasText(text(Res.string.stage_more_hint), substring = true)
        // At most 20 taps, and none once the first action's label is on screen, so extra
        // iterations do nothing.
        repeat(20) { if (!shown(actions[0].label)) rule.onAllNodes(page).onFirst().performClick() }
        actions.forEach { rule.onNodeWithText(it.label).assertExists() }
        assertTrue(spoken.isNotEmpty())
        return actions
    }

    @Test
    fun aNewSoloGameOpensTheSceneWithItsActions() {
        startScene()
        // The hero line formatted with the chosen name and 1.
        rule.onNodeWithText(runBlocking { getString(Res.string.hero_line, "Gaston", 1) }).assertExists()
    }

    @Test
    fun aRolledActionShowsTheRollThenItsResult() {
        // The first action with a stat that is not simple, which goes through the roll screen;
        // first throws if the beat has none.
        val rolled = startScene().first { it.stat != null && !it.simple }
        rule.onNodeWithText(rolled.label).performClick()
        node(Res.string.roll_threshold_prefix).assertExists()
        node(Res.string.roll_button).performClick()
        val verdicts = listOf(Res.string.roll_exploit, Res.string.roll_success, Res.string.roll_failure, Res.string.roll_catastrophe)
        // The verdict appears after a delay, so the test waits up to 5 seconds for any of the
        // four.
        rule.waitUntil(5_000) { verdicts.any { shown(text(it)) } }
        node(Res.string.roll_continue).performClick()
        // Continue is gone once the result is dismissed.
        node(Res.string.roll_continue).assertDoesNotExist()
    }

    @Test
    fun theMenuOpensTheJournalAndLicencesAndEscapeClosesThem() {
        startScene()
        // Back from the scene opens the menu.
        back()
        node(Res.string.menu_journal).performClick()
        node(Res.string.journal_title).assertExists()
        node(Res.string.journal_close).performClick()
        node(Res.string.journal_title).assertDoesNotExist()
        // Closing the journal leaves the menu, so back reopens it before the licences.
        back()
        node(Res.string.menu_licenses).performClick()
        node(Res.string.licenses_text).assertExists()
        back()
        node(Res.string.licenses_text).assertDoesNotExist()
        // Back from the licences goes back to the scene rather than to the menu.
        node(Res.string.menu_title).assertDoesNotExist()
    }

    @Test
    fun aNewGameFromTheMenuAsksFirst() {
        startScene()
        back()
        node(Res.string.menu_new_game).performClick()
        node(Res.string.menu_new_game_confirm).assertExists()
        // Declining keeps the menu open; only yes leads on to creation.
        node(Res.string.menu_confirm_no).performClick()
        node(Res.string.menu_title).assertExists()
        node(Res.string.menu_new_game).performClick()
        node(Res.string.menu_confirm_yes).performClick()
        node(Res.string.creation_count_solo).assertExists()
    }

    @Test
    fun theStageHoldsItsCuesBehindAnOpenPageAndTheFallenStayDown() = runBlocking {
        // Runs on the runBlocking scope, so the delays below give the player time to work.
        val player = StagePlayer(this)
        player.enqueue(listOf(GameEvent.Narration("La voûte s'effondre.", "cave")))
        // Lets the player take up the narration and open its page before the next cues arrive.
        yield()
        player.enqueue(listOf(GameEvent.Down("Ana"), GameEvent.CombatEnded(true, SceneExit.ACCIDENT)))
        // After 1200 ms the page is still open and no pose has changed: the Down cue waits behind
        // it.
        delay(1200)
        assertEquals("La voûte s'effondre.", player.page?.text)
        assertEquals(emptyMap<String, Pose>(), player.poses)
        // Closing the page releases the queued cues.
        player.tap()
        delay(3000)
        // Three seconds later Ana is still KO, even though combat ended after she fell.
        assertEquals(mapOf("Ana" to Pose.KO), player.poses)
    }
}
