/*
 * Builds the whole Compose interface of the game around one GameController and one StagePlayer,
 * both created in App and handed down to every screen. App wires controller events into the
 * player, owns the title, overlay and controller-mode flags, and handles the platform back action.
 * dungeonBackgroundContent then picks one of three views: the controller (manette) screens, the
 * title screen, or the game screen chosen by controller.screen, with the current overlay drawn on
 * top. Game screens read controller state on each composition and send choices back through
 * controller methods such as createTable, tryAction, chooseWaveOption, confirmRoll and
 * ceremonyChoice. Long texts are cut to the space they are given by paginate, which the narration
 * box and the chronicle share, and the chronicle also packs its blocks into pages by measured
 * height.
 */
package com.elriren.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import com.elriren.ai.ChronicleCard
import com.elriren.app.resources.Res
import com.elriren.app.resources.ai_writing
import com.elriren.app.resources.app_title
import com.elriren.app.resources.banner_catastrophe
import com.elriren.app.resources.banner_combat
import com.elriren.app.resources.banner_defeat
import com.elriren.app.resources.banner_exploit
import com.elriren.app.resources.banner_levelup
import com.elriren.app.resources.banner_title
import com.elriren.app.resources.banner_victory
import com.elriren.app.resources.caption_announce
import com.elriren.app.resources.caption_auto
import com.elriren.app.resources.caption_gain
import com.elriren.app.resources.caption_verb
import com.elriren.app.resources.ceremony_dismiss
import com.elriren.app.resources.ceremony_empty
import com.elriren.app.resources.ceremony_skill
import com.elriren.app.resources.ceremony_stat
import com.elriren.app.resources.ceremony_subtitle
import com.elriren.app.resources.ceremony_title
import com.elriren.app.resources.chronicle_ending_clean
import com.elriren.app.resources.chronicle_ending_costly
import com.elriren.app.resources.chronicle_ending_forward
import com.elriren.app.resources.chronicle_facts
import com.elriren.app.resources.chronicle_new_game
import com.elriren.app.resources.chronicle_reread
import com.elriren.app.resources.chronicle_shame
import com.elriren.app.resources.chronicle_stamp
import com.elriren.app.resources.chronicle_title
import com.elriren.app.resources.creation_class
import com.elriren.app.resources.creation_company_default
import com.elriren.app.resources.creation_company_label
import com.elriren.app.resources.creation_count_n
import com.elriren.app.resources.creation_count_solo
import com.elriren.app.resources.creation_count_solo_hint
import com.elriren.app.resources.creation_count_title
import com.elriren.app.resources.creation_flaw_title
import com.elriren.app.resources.creation_free_auto
import com.elriren.app.resources.creation_free_hint
import com.elriren.app.resources.creation_free_title
import com.elriren.app.resources.creation_hat_hint
import com.elriren.app.resources.creation_hat_title
import com.elriren.app.resources.creation_hook_title
import com.elriren.app.resources.creation_name_default
import com.elriren.app.resources.creation_name_label
import com.elriren.app.resources.creation_next
import com.elriren.app.resources.creation_player_step
import com.elriren.app.resources.creation_start
import com.elriren.app.resources.creation_stats_title
import com.elriren.app.resources.creation_title
import com.elriren.app.resources.dispatch_discoverer
import com.elriren.app.resources.dispatch_draw
import com.elriren.app.resources.dispatch_least_equipped
import com.elriren.app.resources.dispatch_most_successes
import com.elriren.app.resources.dispatch_nobody
import com.elriren.app.resources.event_action_skipped
import com.elriren.app.resources.event_announce
import com.elriren.app.resources.event_auto_success
import com.elriren.app.resources.event_combat_defeat
import com.elriren.app.resources.event_combat_victory
import com.elriren.app.resources.event_dice
import com.elriren.app.resources.event_down
import com.elriren.app.resources.event_gauges
import com.elriren.app.resources.event_levelup_applied
import com.elriren.app.resources.event_loot
import com.elriren.app.resources.event_loot_item
import com.elriren.app.resources.event_special_move
import com.elriren.app.resources.event_status
import com.elriren.app.resources.event_status_displaced
import com.elriren.app.resources.event_title_awarded
import com.elriren.app.resources.event_verb_played
import com.elriren.app.resources.event_wounded
import com.elriren.app.resources.event_wounded_none
import com.elriren.app.resources.event_xp
import com.elriren.app.resources.gauge_monster
import com.elriren.app.resources.gauge_ours
import com.elriren.app.resources.hero_line
import com.elriren.app.resources.hero_unharmed
import com.elriren.app.resources.host_room_close
import com.elriren.app.resources.host_room_free
import com.elriren.app.resources.host_room_open
import com.elriren.app.resources.host_room_title
import com.elriren.app.resources.join_nobody_else
import com.elriren.app.resources.journal_close
import com.elriren.app.resources.journal_title
import com.elriren.app.resources.licenses_text
import com.elriren.app.resources.menu_confirm_no
import com.elriren.app.resources.menu_confirm_yes
import com.elriren.app.resources.menu_home
import com.elriren.app.resources.menu_join
import com.elriren.app.resources.menu_journal
import com.elriren.app.resources.menu_licenses
import com.elriren.app.resources.menu_new_game
import com.elriren.app.resources.menu_new_game_confirm
import com.elriren.app.resources.menu_resume
import com.elriren.app.resources.menu_title
import com.elriren.app.resources.menu_voice
import com.elriren.app.resources.overlay_close
import com.elriren.app.resources.roll_advantage
import com.elriren.app.resources.roll_button
import com.elriren.app.resources.roll_catastrophe
import com.elriren.app.resources.roll_continue
import com.elriren.app.resources.roll_disadvantage
import com.elriren.app.resources.roll_exploit
import com.elriren.app.resources.roll_failure
import com.elriren.app.resources.roll_kept_label
import com.elriren.app.resources.roll_success
import com.elriren.app.resources.roll_threshold_prefix
import com.elriren.app.resources.roll_threshold_suffix
import com.elriren.app.resources.roll_title
import com.elriren.app.resources.scene_danger_close
import com.elriren.app.resources.scene_skills_title
import com.elriren.app.resources.stage_more_hint
import com.elriren.app.resources.stage_speaker_grimbert
import com.elriren.app.resources.stage_tap_hint
import com.elriren.app.resources.title_footer
import com.elriren.app.resources.title_tagline
import com.elriren.app.resources.wave_back
import com.elriren.app.resources.wave_flee
import com.elriren.app.resources.wave_no_option
import com.elriren.app.resources.wave_potion
import com.elriren.app.resources.wave_potion_title
import com.elriren.app.resources.wave_progress
import com.elriren.app.resources.wave_skills
import com.elriren.app.resources.wave_skills_title
import com.elriren.app.resources.wave_turn_of
import com.elriren.app.ui.ActionChip
import com.elriren.app.ui.ActorFigure
import com.elriren.app.ui.Backdrop
import com.elriren.app.ui.CheckGlyph
import com.elriren.app.ui.ChipKind
import com.elriren.app.ui.ClassLadder
import com.elriren.app.ui.D20Face
import com.elriren.app.ui.D20Glyph
import com.elriren.app.ui.DungeonBackground
import com.elriren.app.ui.ElrirenAppTheme
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.ElrirenLogo
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.Flame
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.ParchmentTextField
import com.elriren.app.ui.PlankButton
import com.elriren.app.ui.PlatformBackHandler
import com.elriren.app.ui.RollingD20
import com.elriren.app.ui.RuleBox
import com.elriren.app.ui.StagePlayer
import com.elriren.app.ui.StampText
import com.elriren.app.ui.TavernSign
import com.elriren.app.ui.TitleScreen
import com.elriren.app.ui.WaxSeal
import com.elriren.app.ui.statLabel
import com.elriren.content.ActionDef
import com.elriren.content.EndingType
import com.elriren.engine.CheckOutcome
import com.elriren.engine.DispatchTieBreak
import com.elriren.engine.EngineMold
import com.elriren.engine.Hero
import com.elriren.engine.Ladder
import com.elriren.engine.RollMode
import com.elriren.engine.Stat
import com.elriren.engine.WaveOption
import com.elriren.narrate.FrenchText
import com.elriren.stage.BackdropCatalog
import com.elriren.stage.BackdropDef
import com.elriren.stage.BannerKind
import com.elriren.stage.Cue
import com.elriren.stage.NarrationKind
import com.elriren.stage.Pose
import com.elriren.stage.Side
import com.elriren.stage.StageDirector
import com.elriren.stage.StageScene
import com.elriren.world.ContentPack
import com.elriren.world.SessionState
import java.util.Locale
import kotlin.math.min
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * When true, App draws a fixed text node tagged app_mount_mark underneath the rest of the screen;
 * when false that node is not composed at all.
 */
private const val PLAYTEST_MARKS = true // Affiche les marques de montage utilisées par les tests

/** Racine composable de l'application. */
@Composable
fun App(pack: ContentPack, speaker: NarrationSpeaker) {
    // remember without keys creates the controller once for this composition of App, so a
    // different pack or speaker passed later is not picked up; every screen below shares this one
    // instance.
    val controller = remember { GameController(pack, speaker) }
    val scope = rememberCoroutineScope()
    // The player receives the scope from rememberCoroutineScope, which is cancelled when App
    // leaves the composition, so any work the player launches in it ends with App.
    val player = remember { StagePlayer(scope) }
    // Which overlay is open. The title callbacks, the top bar, every overlay's buttons and the
    // back action write it, and dungeonBackgroundContent reads it to draw at most one overlay
    // above the screen.
    val overlay = remember { mutableStateOf(Overlay.NONE) }
    // Starts true, so the app opens on the title screen; the game column below the top bar is only
    // composed once this turns false.
    val atTitle = remember { mutableStateOf(true) }
    // When true and a ManetteController exists, the join or seat screen replaces both the title
    // and the game screen; while manette is null this flag has no visible effect.
    val manetteMode = remember { mutableStateOf(false) }
    // Manettes possibles : activées seulement si un transport de relais est disponible.
    val manette = remember { RelayRuntime.transport?.let { ManetteController(it, scope) } }
    // Salle de compagnons : disponible seulement avec un transport de relais.
    val hostRoom = remember { RelayRuntime.transport?.let { RelayHost(controller, it, scope) } }
    // Décor de l'écran titre, tiré du catalogue du pack.
    val titleBackdrop = remember(pack) {
        // Tags handed to the catalog for the title backdrop. The result may be null, and
        // TitleScreen takes the nullable BackdropDef as it is; it is recomputed only when a
        // different pack arrives.
        val titleAmbiance = listOf("title", "guild")
        BackdropCatalog(pack.backdrops).forAmbiance(titleAmbiance)
    }

    // Les événements du contrôleur alimentent la scène animée.
    LaunchedEffect(controller) {
        // Keyed on the remembered controller, so this runs once and installs a callback that
        // forwards whatever the controller emits to player.enqueue.
        controller.setOnEvents { player.enqueue(it) }
    }

    // Retour : ferme l'overlay ouvert ; sinon, depuis la création, revient au titre ;
    // ailleurs dans la partie, ouvre le menu. Inactif sur l'écran titre sans overlay.
    val backHandled = !atTitle.value || overlay.value != Overlay.NONE
    // Remembered per controller. The lambda reads overlay.value and controller.screen when it is
    // invoked, not when it is created, so it always acts on the current state.
    val onBackAction: () -> Unit = remember(controller) { {
        // Order matters: an open overlay is closed first, so back from the journal returns to the
        // game screen rather than switching to the menu.
        when {
            overlay.value != Overlay.NONE -> overlay.value = Overlay.NONE
            // During creation the top bar has no menu button, so back goes to the title instead;
            // on every other game screen it opens the menu overlay.
            controller.screen != Screen.Creation -> overlay.value = Overlay.MENU
            else -> atTitle.value = true
        }
    } }
    PlatformBackHandler(backHandled, onBackAction)

    // Fond du donjon, plus marqué pendant la cérémonie.
    ElrirenAppTheme {
        // The background emphasis is 0.24 on the ceremony screen and 0.14 everywhere else,
        // including the title and controller screens, because only controller.screen is tested.
        DungeonBackground(emphasis = if (controller.screen == Screen.Ceremony) 0.24f else 0.14f) {
            // Drawn first inside the background so later content draws over it; the testTag
            // modifier and the semantics block both set the same tag value.
            if (PLAYTEST_MARKS) Text("APP-MOUNT-OK", fontSize = 18.sp, modifier = Modifier
                .testTag("app_mount_mark").semantics { testTag = "app_mount_mark" })
            // Every state holder is passed down explicitly; dungeonBackgroundContent writes
            // manetteMode, atTitle and overlay from its callbacks.
            dungeonBackgroundContent(controller, player, titleBackdrop, manetteMode, manette, hostRoom, atTitle, overlay)
        }
    }
}

/**
 * Top row of the game column: the logo, then the party name taking all leftover width, then the
 * icons at the right edge. During creation only a back arrow that calls onHome is shown; on every
 * other screen the journal book and the menu button appear instead.
 */
@Composable
private fun TopBar(controller: GameController, onMenu: () -> Unit, onJournal: () -> Unit, onHome: () -> Unit) {
    val c = ElrirenTheme.colors
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        ElrirenLogo(stringResource(Res.string.app_title), size = 24.dp)
        // Before a table exists, controller.state is null and the name is empty. weight(1f) on
        // this text is what pushes the icons to the right edge, and long names are cut with an
        // ellipsis.
        Text(controller.state?.party?.name ?: "", color = c.goldDim, style = MaterialTheme.typography.labelMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            textAlign = TextAlign.End)
        if (controller.screen == Screen.Creation) {
            Box(Modifier.size(30.dp).clickable(onClick = onHome).border(2.dp, c.gold, CutCornerShape(3.dp)).padding(8.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) {
                    // Open chevron pointing left: it runs from the top at 80% width to the middle
                    // of the left side at 15%, then back to the bottom at 80%, stroked 2dp in
                    // gold.
                    val p = Path().apply {
                        moveTo(size.width * 0.8f, 0f)
                        lineTo(size.width * 0.15f, size.height / 2f)
                        lineTo(size.width * 0.8f, size.height)
                    }
                    drawPath(p, c.gold, style = Stroke(width = 2.dp.toPx()))
                }
            }
        } else {
        // Book icon: a red cover, a gold spine strip 8% of the width placed 15% from the left, and
        // a 1dp gold outline. The padding comes after clickable, so the whole 28dp square takes
        // taps while the drawing stays 3dp inside it.
        Canvas(Modifier.size(28.dp).clickable(onClick = onJournal).padding(3.dp)) {
            drawRect(c.bindingRed)
            drawRect(c.gold, topLeft = Offset(size.width * 0.15f, 0f), size = Size(size.width * 0.08f, size.height))
            drawRect(c.gold, style = Stroke(width = 1.dp.toPx()))
        }
        Spacer(Modifier.width(10.dp))
        // Menu button: three gold bars, 14dp by 2dp and spaced 3dp apart, inside a gold cut-corner
        // frame.
        Box(Modifier.size(30.dp).clickable(onClick = onMenu).border(2.dp, c.gold, CutCornerShape(3.dp)).padding(3.dp), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                repeat(3) { Box(Modifier.width(14.dp).height(2.dp).background(c.gold)) }
            }
        }
        }
    }
}

/** Asks whether to start a new game; dismissing the scrim counts as "no". */
@Composable
private fun ConfirmOverlay(onYes: () -> Unit, onNo: () -> Unit) {
    val c = ElrirenTheme.colors
    OverlayScrim(onNo) {
        ParchmentPanel(padding = 18) {
            Text(
                stringResource(Res.string.menu_new_game_confirm),
                modifier = Modifier.fillMaxWidth(),
                color = c.ink,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // No comes first and uses the quiet style; both buttons take weight 1f, so they
                // split the row into equal halves.
                PlankButton(
                    stringResource(Res.string.menu_confirm_no),
                    onNo,
                    Modifier.weight(1f),
                    quiet = true,
                )
                EmberButton(
                    stringResource(Res.string.menu_confirm_yes),
                    onYes,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/** Shows the licenses text with a close button; dismissing the scrim also closes it. */
@Composable
private fun LicensesOverlay(onClose: () -> Unit) {
    val c = ElrirenTheme.colors
    OverlayScrim(onClose) {
        ParchmentPanel(padding = 18) {
            Text(
                stringResource(Res.string.menu_licenses),
                color = c.ink,
                style = MaterialTheme.typography.headlineSmall,
            )
            // The second argument is the same flag that ChronicleFacts passes by name as compact.
            OrnamentDivider(Modifier.padding(vertical = 8.dp), true)
            Text(
                stringResource(Res.string.licenses_text),
                color = c.ink,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            EmberButton(
                stringResource(Res.string.overlay_close),
                onClose,
                Modifier.fillMaxWidth(),
            )
        }
    }
}

// The journal overlay screen, which shows a title, a divider,
// a scrolling list of journal entries that keeps the newest one in view, and a close button.

@Composable
private fun JournalOverlay(controller: GameController, onClose: () -> Unit) {
    val c = ElrirenTheme.colors
    // Unlike the menu, confirm and licenses overlays, this one is not built on OverlayScrim. The
    // 0.97 alpha fill covers the screen and has no tap-to-dismiss, so only the close button or the
    // back action closes it.
    Box(
        Modifier
            .fillMaxSize()
            .background(c.dungeon.copy(alpha = 0.97f))
            .safeDrawingPadding()
            .padding(12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Text(stringResource(Res.string.journal_title), color = c.gold, style = MaterialTheme.typography.headlineSmall)
            OrnamentDivider(Modifier.padding(vertical = 6.dp))
            val state = rememberLazyListState()
            // weight(1f) gives the list all the height left between the header and the close
            // button, so the button stays visible however long the log grows.
            LazyColumn(Modifier.weight(1f), state = state, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each log entry is drawn by JournalLine, which lays out plain text entries
                // differently from event rows.
                itemsIndexed(controller.log) { _, line ->
                    JournalLine(line)
                }
            }
            // Keyed on the log length, this runs when the journal opens and again each time the
            // count changes, jumping straight to the last entry. The emptiness check avoids asking
            // for index -1 when the log is empty.
            LaunchedEffect(controller.log.size) {
                if (controller.log.isNotEmpty()) state.scrollToItem(controller.log.size - 1)
            }
            EmberButton(
                stringResource(Res.string.journal_close),
                onClick = onClose,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
        }
    }
}

// The creation screen: asks for the table size, collects one player draft per seat, then
// hands the drafts to the game controller to build a table.
@Composable
private fun CreationScreen(controller: GameController) {
    /** 0 while we're still asking for the table size. */
    var count by remember { mutableStateOf(0) }
    /** The company name; falls back to the default when left blank. */
    var company by remember { mutableStateOf("") }
    // Completed sheets in seat order; drafts.size doubles as the index of the sheet being filled.
    // Because this is remembered state local to this screen, the drafts are lost if CreationScreen
    // leaves the composition before createTable is called.
    val drafts = remember { mutableStateListOf<GameController.PlayerDraft>() }
    // Resolved here because stringResource is composable and cannot be called inside the onDone
    // and onElect lambdas, which fall back to this value when the company field is blank.
    val companyDefault = stringResource(Res.string.creation_company_default)

    // The step is derived, not stored. Count 0 shows the size step. With count 3, sheets for
    // indexes 0, 1 and 2 follow as drafts grows from 0 to 3, and the hat vote shows once
    // drafts.size reaches count. A solo table calls createTable from onDone instead of voting.
    when {
        count == 0 -> TableSizeStep(
            company = company,
            onCompany = { company = it },
            companyPlaceholder = companyDefault,
            onCount = { count = it },
        )
        drafts.size < count -> PlayerSheetStep(
            controller = controller,
            index = drafts.size,
            total = count,
            onDone = { draft ->
                drafts += draft
                // A one-player table goes straight to creation, no hat vote.
                if (drafts.size == count && count == 1) {
                    // The lone draft becomes leader 0; a blank company name falls back to the
                    // localized default.
                    controller.createTable(
                        drafts.toList(),
                        0,
                        company.ifBlank { companyDefault },
                    )
                }
            },
        )
        else -> HatVoteStep(
            drafts = drafts,
            onElect = { leaderIndex ->
                controller.createTable(
                    drafts.toList(),
                    leaderIndex,
                    company.ifBlank { companyDefault },
                )
            },
        )
    }
}

/* ── table size ─ *solo* / 2-4 buttons + name ── */

@Composable
private fun TableSizeStep(
    company: String,
    onCompany: (String) -> Unit,
    companyPlaceholder: String,
    onCount: (Int) -> Unit,
) {
    // Stateless: the company text and the chosen count live in CreationScreen. Pressing any count
    // button leaves this step at once, so the company name has to be typed first, even though its
    // field sits below the buttons.
    val c = ElrirenTheme.colors
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TavernSign(
            stringResource(Res.string.creation_title),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        )
        ParchmentPanel {
            Text(
                stringResource(Res.string.creation_count_title),
                color = c.ink,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            // Solo passes count 1, which in CreationScreen skips the hat vote after the single
            // sheet.
            EmberButton(
                stringResource(Res.string.creation_count_solo),
                onClick = { onCount(1) },
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                stringResource(Res.string.creation_count_solo_hint),
                color = c.inkSoft,
                style = MaterialTheme.typography.labelSmall,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
            )
            // Multi-player tables are offered for 2, 3 and 4 seats only, so the count passed up is
            // always between 1 and 4.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                (2..4).forEach { n ->
                    PlankButton(
                        stringResource(Res.string.creation_count_n, n.toString()),
                        onClick = { onCount(n) },
                        emphasized = true,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            ParchmentTextField(
                company,
                onCompany,
                stringResource(Res.string.creation_company_label),
                companyPlaceholder,
                Modifier.fillMaxWidth(),
            )
        }
    }
}

// Hat-vote step of the creation flow: a scrollable column with a title sign and
// a parchment panel listing each player's draft as a button that elects that player.
@Composable
private fun HatVoteStep(drafts: List<GameController.PlayerDraft>, onElect: (Int) -> Unit) {
    val c = ElrirenTheme.colors
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TavernSign(
            stringResource(Res.string.creation_hat_title),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        )
        ParchmentPanel {
            Text(
                stringResource(Res.string.creation_hat_hint),
                color = c.inkSoft,
                fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(10.dp))
            // The index handed to onElect is the draft's position, which is also its position in
            // the list CreationScreen passes to createTable, so leader and draft stay aligned.
            for (i in drafts.indices) {
                // Inside the remember block, onElect still names the parameter, because the local
                // of the same name is not in scope in its own initializer. Keying on onElect and i
                // gives each row a lambda that changes only when either of them does.
                val onElect = remember(onElect, i) { { onElect(i) } }
                EmberButton(drafts[i].name, onElect, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

/** One player's sheet: name, class and free stat. */
@Composable
private fun PlayerSheetStep(
    controller: GameController,
    index: Int,
    total: Int,
    onDone: (GameController.PlayerDraft) -> Unit,
) {
    val c = ElrirenTheme.colors
    // All three are keyed on index, so moving to the next seat resets the sheet: the class goes
    // back to the first key of the class map, the name to empty and the free stat to null. first()
    // throws NoSuchElementException if the pack has no classes.
    val classId = remember(index) { mutableStateOf(controller.pack.classes.keys.first()) }
    val name = remember(index) { mutableStateOf("") }
    val freeStat = remember(index) { mutableStateOf<Stat?>(null) }
    // Resolved here so the button's lambda can use it when the name is blank.
    val defaultName = stringResource(Res.string.creation_name_default)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The sheet scrolls inside weight(1f), while the next or start button below it stays
        // pinned at the bottom of the screen.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TavernSign(stringResource(Res.string.creation_title), Modifier.padding(horizontal = 6.dp, vertical = 6.dp))
            // The seat caption appears only for tables of two or more and shows a one-based seat
            // number; for example, index 1 of 3 passes 2 and 3.
            if (total > 1) {
                Text(
                    stringResource(Res.string.creation_player_step, (index + 1).toString(), total.toString()),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = c.ember,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            ParchmentPanel {
                playerSheetBody(c, controller, name, defaultName, classId, freeStat)
            }
            Spacer(Modifier.height(4.dp))
        }

        // The last seat gets the start label: with total 3, indexes 0 and 1 show next and index 2
        // shows start.
        val nextLabel = if (index + 1 < total) stringResource(Res.string.creation_next) else stringResource(Res.string.creation_start)
        // The button is always enabled, so a sheet can be submitted untouched. It then uses the
        // first class, the automatic free stat, and the default name with its first character
        // uppercased.
        EmberButton(nextLabel, {
            onDone(
                GameController.PlayerDraft(
                    name = name.value.ifBlank { defaultName.replaceFirstChar { it.uppercase() } },
                    classId = classId.value,
                    freeStat = freeStat.value,
                )
            )
        }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = true)
    }
}

// The body of the creation sheet's parchment panel: the class choices, the flaw, the stats,
// the free-stat picks, the class hook and the name field.
@Composable
private fun ColumnScope.playerSheetBody(
    colors: ElrirenColors,
    controller: GameController,
    nameState: MutableState<String>,
    defaultName: String,
    classIdState: MutableState<String>,
    freeStatState: MutableState<Stat?>,
) {
        Text(stringResource(Res.string.creation_class), color = colors.ink, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (cls in controller.pack.classes.values) {
                // The fourth argument is true only for the selected class's button. Tapping a
                // button writes its id, which redraws the flaw box, the ladder, the stat preview
                // and the hook below.
                PlankButton(cls.name, { classIdState.value = cls.id }, Modifier, cls.id == classIdState.value, true)
            }
        }
        // The selected class's assumed flaw, in a rule frame.
        controller.pack.classes[classIdState.value]?.let { cls ->
            RuleBox(
                title = stringResource(Res.string.creation_flaw_title),
                modifier = Modifier.padding(top = 10.dp),
                ruleColor = colors.bloodInk,
            ) {
                Text(cls.assumedFlaw.name, color = colors.ink, style = MaterialTheme.typography.titleSmall)
                Text(
                    cls.assumedFlaw.text,
                    color = colors.ink,
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                )
            }
        }

        // The class ladder from the selected class.
        ClassLadder(
            sprites = controller.pack.sprites,
            classId = classIdState.value,
            modifier = Modifier.padding(top = 10.dp),
        )

        OrnamentDivider(Modifier.padding(vertical = 10.dp), true)

        Text(stringResource(Res.string.creation_stats_title), color = colors.inkSoft, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        // The preview comes from the controller rather than being recomputed here.
        val stats = controller.previewStats(classIdState.value, freeStatState.value)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Every Stat entry gets a box, in enum order. A stat missing from the preview map
            // shows 0, and the ordinal seeds the frame jitter so each box is drawn a little
            // differently.
            for (stat in Stat.entries) StatBox(statLabel(stat), stats[stat] ?: 0, stat.ordinal)
        }

        Spacer(Modifier.height(10.dp))
        // "AUTO" clears the pick; clicking a stat picks it.
        Text(stringResource(Res.string.creation_free_title), color = colors.inkSoft, style = MaterialTheme.typography.labelMedium)
        Text(
            stringResource(Res.string.creation_free_hint),
            color = colors.inkSoft,
            style = MaterialTheme.typography.labelSmall,
            fontStyle = FontStyle.Italic,
            modifier = Modifier.padding(bottom = 6.dp),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // AUTO is selected while the free stat is null and each stat button while it holds
            // that stat, so exactly one button in this row shows as selected.
            PlankButton(
                stringResource(Res.string.creation_free_auto),
                { freeStatState.value = null },
                Modifier,
                freeStatState.value == null,
                true,
            )
            for (stat in Stat.entries) {
                PlankButton(statLabel(stat), { freeStatState.value = stat }, Modifier, freeStatState.value == stat, true)
            }
        }

        // The class's hook, pitched quieter than the labels above.
        controller.classHook(classIdState.value)?.let { hook ->
            OrnamentDivider(Modifier.padding(vertical = 10.dp), true)
            // When classHook returns null, the divider, this caption and the hook text are all
            // left out.
            Text(
                stringResource(Res.string.creation_hook_title).uppercase(),
                color = colors.inkSoft,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            Text(hook, color = colors.ink, style = MaterialTheme.typography.bodyLarge, fontStyle = FontStyle.Italic)
        }

        Spacer(Modifier.height(12.dp))
        // The placeholder shows the default name; PlayerSheetStep only substitutes it at submit
        // time, and only if this field is still blank.
        ParchmentTextField(value = nameState.value, onValueChange = { nameState.value = it }, label = stringResource(Res.string.creation_name_label), placeholder = defaultName, modifier = Modifier.fillMaxWidth())
}

/**
 * Shows one stat value over a fixed /20 suffix inside a hand-drawn 52dp by 40dp frame; seed is
 * passed unchanged to drawStatBoxFrame.
 */
@Composable
private fun StatBox(label: String, value: Int, seed: Int) {
    val c = ElrirenTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(width = 52.dp, height = 40.dp)
                .drawBehind {
                    drawStatBoxFrame(c, seed)
                },
            contentAlignment = Alignment.Center,
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text(value.toString(), color = c.ink, style = MaterialTheme.typography.headlineSmall)
                Text("/20", color = c.inkSoft, style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(bottom = 3.dp))
            }
        }
        Spacer(Modifier.height(2.dp))
        Text(label, color = c.inkSoft, style = MaterialTheme.typography.labelSmall)
    }
}

// Draws a jittered parchment-style frame behind a stat box, using a
// seeded offset helper to place the outline points.
private fun DrawScope.drawStatBoxFrame(colors: ElrirenColors, seed: Int) {
    val path = Path()
    // Jitter amplitude: each point moves at most 1.5dp, converted to pixels for the current
    // density.
    val j = 1.5.dp.toPx()
    val w = size.width
    val h = size.height

    // Create 8 slightly jittered points for a hand-drawn box
    val p1 = Offset(jitterOffset(seed, j, 0), jitterOffset(seed, j, 1))
    // Points run clockwise from the top-left corner. Corner points jitter on both axes, while each
    // side's midpoint jitters only across its side, which keeps the edges nearly straight.
    val p2 = Offset(w / 2, jitterOffset(seed, j, 2))
    val p3 = Offset(jitterOffset(seed, j, 3) + w, jitterOffset(seed, j, 4))
    val p4 = Offset(jitterOffset(seed, j, 5) + w, h / 2)
    val p5 = Offset(jitterOffset(seed, j, 6) + w, h + jitterOffset(seed, j, 7))
    val p6 = Offset(w / 2, h + jitterOffset(seed, j, 8))
    val p7 = Offset(jitterOffset(seed, j, 9), h + jitterOffset(seed, j, 10))
    val p8 = Offset(jitterOffset(seed, j, 11), h / 2)

    // Indexes 0 to 11 are each used once, so no two coordinates share a jitter term. Since
    // everything depends only on seed and size, the frame is identical on every redraw.
    path.moveTo(p1.x, p1.y)
    path.lineTo(p2.x, p2.y)
    path.lineTo(p3.x, p3.y)
    path.lineTo(p4.x, p4.y)
    path.lineTo(p5.x, p5.y)
    path.lineTo(p6.x, p6.y)
    path.lineTo(p7.x, p7.y)
    path.lineTo(p8.x, p8.y)
    path.close()

    // Fill with subtle shadow
    drawPath(path, color = colors.parchmentShadow.copy(alpha = 0.35f))

    // Outline with the rule color
    drawPath(
        path,
        color = colors.rule,
        style = Stroke(width = 1.2.dp.toPx())
    )
}

/**
 * Maps a seed and an index to one of seven steps between -j and +j. Example: seed 2 and index 1
 * give 2*31 + 17 = 79, and 79 % 7 = 2, so the result is (2 - 3) / 3 = -1/3 of j. Kotlin's % keeps
 * the sign, so a negative seed could reach as low as -3j; the stat ordinals passed in are never
 * negative.
 */
private fun jitterOffset(seed: Int, j: Float, i: Int): Float {
    // Generate a stable jitter scaled by j, based on seed and index
    val prime = 17
    val hash = (seed * 31 + i * prime) % 7
    return ((hash - 3) / 3f) * j
}

private fun wavePanelShowSkills(showSkills: MutableState<Boolean>) =
    showSkills.value

private fun setSkillsShown(showSkills: MutableState<Boolean>, v: Boolean) {
    showSkills.value = v
}

private fun wavePanelShowPotions(showPotions: MutableState<Boolean>) =
    showPotions.value

private fun setPotionsShown(showPotions: MutableState<Boolean>, v: Boolean) {
    showPotions.value = v
}

/**
 * Hides the skill list before choosing, so WavePanel is back on the main option list the next time
 * it composes.
 */
private fun chooseSkill(controller: GameController, option: WaveOption, showSkills: MutableState<Boolean>) {
    showSkills.value = false; controller.chooseWaveOption(option)
}

/**
 * Same order for potions: the list closes, then the potion with this id is drunk.
 */
private fun choosePotion(controller: GameController, id: String, showPotions: MutableState<Boolean>) {
    showPotions.value = false; controller.drinkWavePotion(id)
}

/**
 * A potion annex only opens the potion list; any other annex, such as fleeing, goes to
 * chooseWaveOption at once.
 */
private fun chooseAnnex(estPotion: Boolean, controller: GameController, annexe: WaveOption, showPotions: MutableState<Boolean>) {
    if (estPotion) showPotions.value = true else controller.chooseWaveOption(annexe)
}

/**
 * Two rows above the wave options: the monster name with its skull count, then our gauge and the
 * monster's side by side. Nothing at all is drawn, not even the trailing spacer, when sceneGauges
 * returns null.
 */
@Composable
private fun WaveGauges(controller: GameController) {
    val c = ElrirenTheme.colors
    val jauges = controller.sceneGauges() ?: return
    val menace = controller.sceneMenace()

    // Ligne 1 : nom du monstre + tête de mort (indice de menace 0..5).
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            controller.sceneMonsterName().orEmpty(),
            modifier = Modifier.weight(1f),
            color = c.bone,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            // Au plus 5 crânes : coerceIn borne l'affichage entre 0 et 5.
            "☠".repeat(menace.coerceIn(0, 5)),
            color = c.ember,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    // Ligne 2 : les 2 jauges dans leur propre Row à 50/50 sous le nom.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Our gauge fills toward jauges.required and the monster's toward monsterSize. Each takes
        // half the row through weight 1f, with 10dp between them.
        GaugePips(
            label = stringResource(Res.string.gauge_ours),
            filled = jauges.ours, total = jauges.required,
            filledColor = c.ember,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(10.dp))
        GaugePips(
            label = stringResource(Res.string.gauge_monster),
            filled = jauges.monster, total = jauges.monsterSize,
            filledColor = c.boneDim,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(6.dp))
}

/** A row of small gauge pips: [filled] of [total] (at most 8 shown), filled pips drawn in [filledColor]. */
@Composable
private fun GaugePips(
    label: String,
    filled: Int,
    total: Int,
    filledColor: Color,
    modifier: Modifier = Modifier,
) {
    val c = ElrirenTheme.colors
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = c.boneDim, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(6.dp))
        // The pip count is total clamped to 0..8, so a total of 12 draws 8 pips and a negative
        // total draws none. With filled 3 and total 5, pips 0 to 2 take filledColor and pips 3 and
        // 4 the plank colour; a filled value above total simply fills every pip.
        for (index in 0 until total.coerceIn(0, 8)) {
            Box(
                Modifier
                    .size(9.dp)
                    .background(if (index < filled) filledColor else c.plankLight, CircleShape),
            )
            Spacer(Modifier.width(3.dp))
        }
    }
}

/** A selectable wave option: a tappable option chip followed by the option's effect label, if any. */
@Composable
private fun WaveOptionRow(option: WaveOption, onClick: () -> Unit) {
    val c = ElrirenTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Options with a threshold get a roll chip; the rest get a plain chip.
        val optionKind = option.threshold?.let { dc -> ChipKind.Roll(dc, option.stat) } ?: ChipKind.Plain
        ActionChip(
            text = option.label,
            kind = optionKind,
            onClick = onClick,
            modifier = Modifier.weight(1f),
        )
        // A null or blank effect label adds neither the spacer nor the text, so the chip keeps the
        // whole row.
        option.effectLabel?.takeIf { it.isNotBlank() }?.let { fx ->
            Spacer(Modifier.width(6.dp))
            Text(fx, color = c.boneDim, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * An expression when over the enum must cover every DispatchTieBreak value, so adding a value
 * fails to compile until it gets a label here.
 */
private fun tieBreakLabel(tieBreak: DispatchTieBreak): StringResource =
    when (tieBreak) {
        DispatchTieBreak.LEAST_EQUIPPED -> Res.string.dispatch_least_equipped
        DispatchTieBreak.MOST_SUCCESSES -> Res.string.dispatch_most_successes
        DispatchTieBreak.DISCOVERER -> Res.string.dispatch_discoverer
        DispatchTieBreak.SEEDED_DRAW -> Res.string.dispatch_draw
        DispatchTieBreak.NO_ELIGIBLE_HERO -> Res.string.dispatch_nobody
    }

/**
 * Below the narration sits a fixed block with the hero line, the controls for the current state
 * and the skill shelf. hero is whichever hero SceneScreen picked, which is the hero taking the
 * wave turn when there is one.
 */
@Composable
private fun ColumnScope.BattleDock(
    controller: GameController,
    c: ElrirenColors,
    hero: Hero,
    player: StagePlayer,
    idle: Boolean,
    landscape: Boolean,
) {
    // The narration fills the max height above the fixed hero row, which fills the max width below.
    NarrationBox(player, Modifier.fillMaxWidth().weight(1f))
    Spacer(Modifier.height(6.dp))
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Hero status row + debuff/buff indicators.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(Res.string.hero_line, hero.name, hero.level),
                color = c.bone, style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.weight(1f))
            // Status labels are joined with a middle dot; with none, the unharmed text shows in
            // dim bone. The spacer weighs 1 and this text 2, so the text gets two thirds of the
            // width left after the name.
            val statuses = controller.statusLabels(hero)
            Text(
                if (statuses.isEmpty()) stringResource(Res.string.hero_unharmed) else statuses.joinToString(" · "),
                modifier = Modifier.weight(2f),
                color = if (statuses.isEmpty()) c.boneDim else c.ember,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        Spacer(Modifier.height(4.dp))
        // ── Action chips + situational panels.
        // While a page is showing nothing is drawn here; otherwise idle shows the actions / danger panel,
        // and a turn in flight shows the input wait/hint.
        val controlHeight = if (landscape) 60.dp else 96.dp
        // Branch order matters: a showing page wins over everything, then the busy state, then
        // danger. As a result, the wave panel and the action chips only ever appear while idle.
        if (player.page != null) Spacer(Modifier.height(0.dp))
        else if (!idle) Box(Modifier.fillMaxWidth().height(controlHeight), contentAlignment = Alignment.Center) {
            Text(
                stringResource(if (controller.aiBusy) Res.string.ai_writing else Res.string.stage_tap_hint),
                color = if (controller.aiBusy) c.ember else c.boneDim,
                style = MaterialTheme.typography.labelMedium,
            )
        } else if (controller.inDanger) {
            WavePanel(controller)
        } else {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // take(4) shows at most the first four available actions. Each chip's style comes
                // from chipKind, and a tap sends the action id to tryAction.
                for (action in controller.availableActions().take(4)) {
                    ActionChip(action.label, controller.chipKind(action), { controller.tryAction(action.id) })
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // ── Player skills — a horizontally-scrolling shelf of named moves, hidden while a page is showing.
        val conferred = controller.playerSkills()
        if (player.page == null && conferred.isNotEmpty()) {
            Text(
                stringResource(Res.string.scene_skills_title).uppercase(),
                color = c.boneDim, style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(conferred) { sk ->
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(c.gold.copy(alpha = 0.14f))
                            .border(1.dp, c.gold.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = if (landscape) 5.dp else 9.dp),
                    ) {
                        Text(sk.name, color = c.gold, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    }
}

/** Colour for the outcome of a check; bone when there is no outcome. */
@Composable
private fun outcomeColor(outcome: CheckOutcome?): Color {
    val c = ElrirenTheme.colors
    return when (outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> c.verdigris
        CheckOutcome.CATASTROPHE -> c.blood
        CheckOutcome.SUCCESS -> c.gold
        CheckOutcome.FAILURE -> c.boneDim
        null               -> c.bone
    }
}

/**
 * Colour of the floating text over an actor, by kind. It reuses the outcome palette (blood, dim
 * bone, gold, verdigris) and falls back to bone when no float is active.
 */
@Composable
private fun floatColor(kind: StagePlayer.FloatKind?): Color {
    val c = ElrirenTheme.colors
    return when (kind) {
        StagePlayer.FloatKind.DAMAGE  -> c.blood
        StagePlayer.FloatKind.MISS    -> c.boneDim
        StagePlayer.FloatKind.GAIN    -> c.gold
        StagePlayer.FloatKind.CRIT    -> c.verdigris
        null                          -> c.bone
    }
}

/** Stage caption built from string resources, with the roll mode appended
 *  to the Announce line when it is not a normal roll. */
@Composable
private fun captionText(cue: Cue): String = when (cue) {
    is Cue.Announce -> {
        // Format arguments go in the order actor, stat label, threshold. A disadvantage roll, for
        // example, yields this base line, then a middle dot, then the disadvantage label.
        val base = stringResource(
            Res.string.caption_announce,
            cue.actorName,
            statLabel(cue.stat),
            cue.threshold,
        )
        // A normal roll adds nothing, so the caption is the base line alone.
        val modeSuffix = when (cue.mode) {
            RollMode.ADVANTAGE    -> " · " + stringResource(Res.string.roll_advantage)
            RollMode.DISADVANTAGE -> " · " + stringResource(Res.string.roll_disadvantage)
            RollMode.NORMAL       -> ""
        }
        base + modeSuffix
    }
    is Cue.Roll     -> stringResource(Res.string.event_dice, cue.actorName, cue.kept, cue.threshold)
    is Cue.Skill    -> stringResource(Res.string.caption_verb, cue.actorName, cue.skillName)
    is Cue.Gain     -> stringResource(Res.string.caption_gain, cue.xp)
    is Cue.AutoWin  -> stringResource(Res.string.caption_auto, cue.actorName)
    else            -> ""
}

/**
 * Stamp for a banner cue, which Scene2D centres over the stage. Level-up and title banners fill
 * their format with banner.label, or an empty string when it is null; every other kind uses a
 * fixed text. All stamps tilt by -4.
 */
@Composable
private fun BannerView(banner: Cue.Banner, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val (text, color) = when (banner.kind) {
        BannerKind.COMBAT       -> stringResource(Res.string.banner_combat)      to c.ember
        BannerKind.VICTORY      -> stringResource(Res.string.banner_victory)     to c.verdigris
        BannerKind.DEFEAT       -> stringResource(Res.string.banner_defeat)      to c.blood
        BannerKind.LEVEL_UP     -> stringResource(Res.string.banner_levelup, banner.label ?: "") to c.gold
        BannerKind.TITLE        -> stringResource(Res.string.banner_title, banner.label ?: "")   to c.gold
        BannerKind.CATASTROPHE  -> stringResource(Res.string.banner_catastrophe)  to c.blood
        BannerKind.EXPLOIT      -> stringResource(Res.string.banner_exploit)      to c.verdigris
    }
    Box(modifier.padding(8.dp), contentAlignment = Alignment.TopStart) {
        StampText(text, color, tilt = -4f)
    }
}

/**
 * Splits text into pages that fit within maxH when laid out at maxW, cutting only at measured line
 * ends. Any case it cannot split returns the whole text as one page, so callers always get at
 * least one page.
 */
private fun paginate(
    text: String,
    style: TextStyle,
    measurer: TextMeasurer,
    maxW: Int,
    maxH: Int,
): List<String> {
    // Empty text still yields one page, the empty string.
    if (text.isEmpty()) return listOf(text)
    // No usable size bound: keep the original single page.
    if (maxW <= 0 || maxH <= 0 || maxH == Int.MAX_VALUE) return listOf(text)
    // Only the width is bounded, so the layout gives the full height of every line.
    val layout = measurer.measure(text, style, constraints = Constraints(maxWidth = maxW))
    // A single line never splits, even when it is taller than maxH.
    if (layout.lineCount <= 1) return listOf(text)

    // fit counts the leading lines whose bottom lies within maxH and stops at the first line that
    // overflows.
    var fit = 0
    for (i in 0 until layout.lineCount) {
        if (layout.getLineBottom(i) <= maxH) fit = i + 1 else break
    }
    // Could not prove it fits, or it already does: leave untouched.
    if (fit <= 0 || fit >= layout.lineCount) return listOf(text)

    // Pages needed is the ceiling of lineCount / fit, and lines per page is the ceiling of
    // lineCount / pages. Example: 9 lines with 4 fitting gives 3 pages of 3 lines each, instead of
    // 4, 4 and 1.
    val pages = (layout.lineCount + fit - 1) / fit
    // Spread the lines evenly over the needed number of pages.
    val linesPerPage = (layout.lineCount + pages - 1) / pages

    val out = mutableListOf<String>()
    var lo = 0
    var line = linesPerPage
    // Each page ends at the visible end of its last line, so trailing spaces are left out of the
    // cut. The next page starts at that point, and trim removes its leading whitespace.
    while (line < layout.lineCount && lo < text.length) {
        val start = layout.getLineEnd(line - 1, true)
        // Stops cutting if a line end fails to move past the previous cut, which would otherwise
        // produce empty or repeated pages.
        if (start <= lo) break
        out.add(text.substring(lo, start).trim())
        lo = start
        line += linesPerPage
    }
    // Whatever remains after the last full group of lines becomes the final page.
    if (lo < text.length) out.add(text.substring(lo).trim())
    // Pages left empty after trimming are dropped; if none survive, the untouched text is
    // returned.
    return out.filter { it.isNotEmpty() }.ifEmpty { listOf(text) }
}

/**
 * Small, fixed-size parchment chit for a skill: the uppercase effect on one
 * line above the name (two lines max), both elided. Compact sizing shrinks
 * the tag and the name text.
 */
@Composable
fun SkillTag(name: String, effect: String, compact: Boolean = false) {
    val c = ElrirenTheme.colors
    val shape = CutCornerShape(3.dp)
    Column(
        modifier = Modifier
            .width(if (compact) 96.dp else 112.dp)
            .height(if (compact) 46.dp else 60.dp)
            .clip(shape)
            .background(c.parchment)
            .border(1.5.dp, c.binding, shape)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            effect.uppercase(),
            color = c.goldInk,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            name,
            color = c.ink,
            style = if (compact) MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 12.sp) else MaterialTheme.typography.labelSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Faint dot marking a fallback value; leaves the slot empty otherwise. */
@Composable
private fun FallbackMark(fallback: Boolean) {
    val c = ElrirenTheme.colors
    // The 12dp slot is kept even when no dot is drawn, so text entries with and without the mark
    // stay aligned.
    Box(
        modifier = Modifier
            .width(12.dp)
            .padding(top = 7.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (fallback) Canvas(modifier = Modifier.size(5.dp)) {
            drawCircle(color = c.boneDim.copy(alpha = 0.55f))
        }
    }
}

/**
 * Small 16dp icon in front of each journal event row, chosen by the kind of LogLine. Text lines
 * draw nothing, and JournalLine never sends them here since it lays them out on their own.
 */
@Composable
private fun EventGlyph(line: LogLine) {
    val c = ElrirenTheme.colors
    val mod = Modifier.size(16.dp)
    when (line) {
        is LogLine.Dice -> {
            // Only the extreme outcomes are tinted; success and failure both use plain bone.
            val tint = when (line.outcome) {
                CheckOutcome.CRITICAL_EXPLOIT -> c.verdigris
                CheckOutcome.CATASTROPHE -> c.blood
                else -> c.bone
            }
            D20Glyph(mod, tint, filled = true)
        }
        is LogLine.Wounded -> Canvas(mod) {
            val w = size.width; val h = size.height
            // A WOUND ladder draws a blood drop made of two cubic curves meeting at the top
            // centre; any other ladder draws an ember zigzag of two strokes.
            if (line.ladder == Ladder.WOUND) {
                val path = Path().apply {
                    moveTo(w / 2f, 0f)
                    cubicTo(w, h * 0.55f, w * 0.85f, h, w / 2f, h)
                    cubicTo(w * 0.15f, h, 0f, h * 0.55f, w / 2f, 0f); close()
                }
                drawPath(path, c.blood)
            } else {
                drawLine(c.ember, Offset(w * 0.2f, h * 0.15f), Offset(w * 0.6f, h * 0.5f), strokeWidth = 2.dp.toPx())
                drawLine(c.ember, Offset(w * 0.6f, h * 0.5f), Offset(w * 0.35f, h * 0.85f), strokeWidth = 2.dp.toPx())
            }
        }
        is LogLine.StatusLine -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f
            val r = size.minDimension / 2.4f
            drawCircle(c.ember, radius = r, center = Offset(cx, cy), style = Stroke(width = 1.5.dp.toPx()))
        }
        is LogLine.Skipped -> Canvas(mod) {
            val w = size.width; val h = size.height
            // Two vertical bars at 35% and 65% of the width, each stopping 2px short of the top
            // and bottom edges.
            drawLine(c.boneDim, Offset(w * 0.35f, 2f), Offset(w * 0.35f, h - 2f), strokeWidth = 2.dp.toPx())
            drawLine(c.boneDim, Offset(w * 0.65f, 2f), Offset(w * 0.65f, h - 2f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Gauges -> Canvas(mod) {
            val w = size.width; val h = size.height
            // Two stacked bars, gold at 32% of the height and blood at 68%, one for each of the
            // two gauges named in the event text.
            drawLine(c.gold, Offset(1f, h * 0.32f), Offset(w - 1f, h * 0.32f), strokeWidth = 2.dp.toPx())
            drawLine(c.blood, Offset(1f, h * 0.68f), Offset(w - 1f, h * 0.68f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Announce -> D20Glyph(mod, c.boneDim)
        is LogLine.SpecialMove -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawPath(Path().apply {
                // A six-point lightning bolt outline, filled with blood.
                moveTo(w * 0.55f, 0f); lineTo(w * 0.2f, h * 0.55f); lineTo(w * 0.5f, h * 0.55f)
                lineTo(w * 0.4f, h); lineTo(w * 0.85f, h * 0.4f); lineTo(w * 0.55f, h * 0.4f); close()
            }, c.blood)
        }
        is LogLine.LootItem -> Canvas(mod) {
            // An item is drawn as an outlined ring and gold as a filled disc with an outline, both
            // with radius minDimension / 2.6.
            val cx = size.width / 2f; val cy = size.height / 2f; val r = size.minDimension / 2.6f
            drawCircle(c.goldInk, radius = r, center = Offset(cx, cy), style = Stroke(width = 1.dp.toPx()))
        }
        is LogLine.Loot -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f
            drawCircle(c.gold, radius = size.minDimension / 2.6f, center = Offset(cx, cy))
            drawCircle(c.goldInk, radius = size.minDimension / 2.6f, center = Offset(cx, cy), style = Stroke(1.dp.toPx()))
        }
        is LogLine.Downed -> Canvas(mod) {
            val w = size.width; val h = size.height; val p = 2.dp.toPx()
            // A cross of two 2dp diagonals, each inset 2px from the corners.
            drawLine(c.blood, Offset(2f, 2f), Offset(w - 2f, h - 2f), strokeWidth = p)
            drawLine(c.blood, Offset(w - 2f, 2f), Offset(2f, h - 2f), strokeWidth = p)
        }
        is LogLine.Xp -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f; val r = size.minDimension / 2f
            // Four-pointed star: tips at full radius on the axes, inner corners at a quarter
            // radius on the diagonals.
            val star = Path().apply {
                moveTo(cx, cy - r); lineTo(cx + r * 0.25f, cy - r * 0.25f); lineTo(cx + r, cy)
                lineTo(cx + r * 0.25f, cy + r * 0.25f); lineTo(cx, cy + r)
                lineTo(cx - r * 0.25f, cy + r * 0.25f); lineTo(cx - r, cy)
                lineTo(cx - r * 0.25f, cy - r * 0.25f); close()
            }
            drawPath(star, c.gold)
        }
        is LogLine.TitleLine -> Canvas(mod) {
            val w = size.width; val h = size.height
            // Pennant: a rectangle whose bottom edge is notched up to 70% of the height at the
            // centre.
            drawPath(Path().apply { moveTo(0f, 0f); lineTo(w, 0f); lineTo(w, h); lineTo(w / 2f, h * 0.7f); lineTo(0f, h); close() }, c.gold)
        }
        is LogLine.Auto -> CheckGlyph(mod)
        is LogLine.VerbLine -> Canvas(mod) {
            val w = size.width; val h = size.height
            // Right-pointing arrow: a shaft across the middle with two barbs meeting it at 85% of
            // the width.
            drawLine(c.bone, Offset(w * 0.15f, h * 0.5f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
            drawLine(c.bone, Offset(w * 0.6f, h * 0.25f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
            drawLine(c.bone, Offset(w * 0.6f, h * 0.75f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
        }
        is LogLine.CombatEnd -> OrnamentDivider(modifier = Modifier.width(16.dp))
        is LogLine.LevelApplied -> Canvas(mod) {
            val w = size.width; val h = size.height
            // Upward chevron peaking at 20% of the height at the centre.
            drawLine(c.gold, Offset(2f, h * 0.7f), Offset(w / 2f, h * 0.2f), strokeWidth = 2.dp.toPx())
            drawLine(c.gold, Offset(w / 2f, h * 0.2f), Offset(w - 2f, h * 0.7f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Text -> Unit
    }
}

/**
 * The threshold line: the threshold number between its prefix and suffix labels,
 * centered on one row. The mode line (Advantage / Disadvantage) appears under the
 * threshold only when that mode is active, in its own per-mode color.
 */
@Composable
private fun ThresholdLine(threshold: Int, mode: RollMode) {
    val c = ElrirenTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = stringResource(Res.string.roll_threshold_prefix),
            color = c.ink,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.width(8.dp))
        // The threshold number uses the larger display style between the two labels, and
        // Alignment.Bottom keeps all three on a common bottom line.
        Text(
            text = "$threshold",
            color = c.emberDeep,
            style = MaterialTheme.typography.displaySmall,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(Res.string.roll_threshold_suffix),
            color = c.ink,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
    // Mode line: its own per-mode color — Verdigris for the favourable read,
    // Blood for the unfavourable — and entirely absent in Normal.
    when (mode) {
        RollMode.ADVANTAGE -> Text(
            text = stringResource(Res.string.roll_advantage),
            modifier = Modifier.fillMaxWidth(),
            color = c.verdigrisInk,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
        RollMode.DISADVANTAGE -> Text(
            text = stringResource(Res.string.roll_disadvantage),
            modifier = Modifier.fillMaxWidth(),
            color = c.bloodInk,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
        RollMode.NORMAL -> Unit
    }
}

/**
 * Pre-roll screen: a parchment header naming the stat and threshold, a d20 face, and a roll button
 * that sends screen.actionId to confirmRoll. Spacers weighted 1 on both sides centre the die in
 * the space between the header and the button.
 */
@Composable
private fun RollScreen(controller: GameController, screen: Screen.Roll) {
    val c = ElrirenTheme.colors
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ParchmentPanel(padding = 12) {
            // Fill the "stat" placeholder of the title with the rolled stat's label
            val title = FrenchText.substitute(
                stringResource(Res.string.roll_title), mapOf("stat" to statLabel(screen.stat)),
            )
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = c.inkSoft,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            ThresholdLine(screen.threshold, screen.mode)
        }

        Spacer(Modifier.weight(1f))

        D20Face(
            null,
            emberColor = c.ember,
        )

        Spacer(Modifier.weight(1f))

        // Keyed on controller and screen, so each new Roll screen gets a new lambda carrying its
        // own actionId.
        EmberButton(
            text = stringResource(Res.string.roll_button),
            onClick = remember(controller, screen) {
                { controller.confirmRoll(screen.actionId) }
            },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        )
    }
}

// The roll result screen: the verdict of a check, the dice, the kept total and the continue button.
@Composable
private fun RollResultScreen(controller: GameController, screen: Screen.RollResult) {
    val colors = ElrirenTheme.colors
    val result = screen.result
    // Reset whenever a new result arrives; set once the die has finished rolling.
    var settled by remember(result) { mutableStateOf(false) }

    // Verdict text and stamp colour per outcome; the when covers every CheckOutcome, so there is
    // no fallback branch.
    val (verdict, verdictColor) = when (result.outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> stringResource(Res.string.roll_exploit) to colors.verdigris
        CheckOutcome.CATASTROPHE -> stringResource(Res.string.roll_catastrophe) to colors.blood
        CheckOutcome.SUCCESS -> stringResource(Res.string.roll_success) to colors.gold
        CheckOutcome.FAILURE -> stringResource(Res.string.roll_failure) to colors.boneDim
    }
    // Glow passed to the die: none for a plain failure, otherwise the verdict colour.
    val glow = when (result.outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> colors.verdigris
        CheckOutcome.CATASTROPHE -> colors.blood
        CheckOutcome.SUCCESS -> colors.gold
        CheckOutcome.FAILURE -> Color.Transparent
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.weight(1f))

        val kept = result.kept
        // Used only to seed the die's rolling sequence. Example: rolls 7 and 15 against threshold
        // 12 give 7 + 15 + 12 = 34.
        val total = result.rolls.sum() + result.threshold
        // onSettled sets settled, which reveals the verdict stamp and is one of the two conditions
        // for enabling continue; the die is drawn cracked only on a catastrophe.
        RollingD20(
            finalValue = kept,
            seedForSequence = total,
            emberColor = glow,
            cracked = result.outcome == CheckOutcome.CATASTROPHE,
            onSettled = { settled = true },
        )

        // With more than one die, every roll is listed and the kept value is named, for example 7
        // / 15, then the kept label and 15.
        if (result.rolls.size > 1) {
            Text(
                text = "${result.rolls.joinToString(" / ")}  ·  ${stringResource(Res.string.roll_kept_label)} ${result.kept}",
                color = colors.boneDim,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Spacer(Modifier.height(16.dp))

        // The verdict stamp appears only once the die has settled.
        Box(modifier = Modifier.height(72.dp), contentAlignment = Alignment.Center) {
            if (settled) {
                StampText(verdict, verdictColor)
            }
        }

        // While screen.pending is set, a writing notice shows under the verdict.
        if (screen.pending) {
            Text(
                text = stringResource(Res.string.ai_writing),
                modifier = Modifier.padding(top = 8.dp),
                color = colors.ember,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Spacer(Modifier.weight(1f))

        // Continue needs both a settled die and no pending work, so a tap during the roll or while
        // writing cannot advance.
        EmberButton(
            text = stringResource(Res.string.roll_continue),
            enabled = settled && !screen.pending,
            onClick = { controller.continueAfterRoll() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
        )
    }
}

/** A rotated, tappable parchment card showing the given text. */
@Composable
private fun CeremonyCard(
    text: String,
    angle: Float,
    onClick: () -> Unit,
) {
    val c = ElrirenTheme.colors
    // The rotate + tap sit OUTSIDE the panel so the hit area turns with the
    // paper.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .rotate(angle)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        ParchmentPanel(
            padding = 16,
        ) {
            Text(
                text = text,
                color = c.ink,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** Parchment panel content of the Chronicle screen; [pageState] holds the showing page (0-based). */
@Composable private fun ColumnScope.ChronicleFacts(card: ChronicleCard, c: ElrirenColors, endingLabel: String, factsTitle: String, pageState: MutableState<Int>) {
    // Delegates to the MutableState that ChronicleScreen owns, so reads and writes here change the
    // page ChronicleScreen keeps. onPages resets the page to 0 when it is at or past a new count,
    // and onTap wraps around: with 3 pages, taps go 0, 1, 2 and back to 0.
    var page by pageState
    Text(card.title, style = MaterialTheme.typography.headlineSmall, color = c.ink, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    Text(endingLabel, style = MaterialTheme.typography.labelMedium, color = c.goldInk, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    OrnamentDivider(Modifier.padding(vertical = 8.dp), compact = true)
    // The complete recollection, one readable page at a time (tap the text to
    // turn the page).
    ChronicleBody(card, factsTitle, page, onPages = { total -> if (page >= total) page = 0 }, onTap = { total -> page = if (page + 1 < total) page + 1 else 0 }, Modifier.weight(1f).fillMaxWidth())
}
/**
 * The chronicle body. It measures the space it is given and pages the story,
 * the facts and the shame moment to fit.
 */
@Composable
private fun ChronicleBody(card: ChronicleCard, factsTitle: String, page: Int, onPages: (Int) -> Unit, onTap: (Int) -> Unit, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    // Styles are read here and passed down so that measuring pages and drawing them use the same
    // ones.
    val body = MaterialTheme.typography.bodyLarge
    val small = MaterialTheme.typography.bodyMedium
    val heading = MaterialTheme.typography.titleMedium
    // Constraint reads live inside the BoxWithConstraints content lambda.
    BoxWithConstraints(modifier) {
        chronicleBodyContent(card, onPages, page, onTap, body, factsTitle, heading, small, c)
    }
}

/**
 * Contenu posé sur le fond du donjon : les écrans de manette, le titre, ou l'écran
 * de jeu courant sous la barre du haut ; puis l'overlay choisi par-dessus.
 */
@Composable
private fun BoxScope.dungeonBackgroundContent(
    controller: GameController,
    player: StagePlayer,
    titleBackdrop: BackdropDef?,
    manetteMode: MutableState<Boolean>,
    manette: ManetteController?,
    salle: RelayHost?,
    atTitle: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
) {
    // Controller mode wins over everything: a connected controller shows the seat screen,
    // otherwise the join screen. Leaving either one only clears manetteMode, so the title or the
    // game screen comes back according to atTitle.
    if (manetteMode.value && manette != null) {
        if (manette.connected) {
            ManetteSeatScreen(
                controller = manette,
                onLeave = { manetteMode.value = false },
            )
        } else {
            ManetteJoinScreen(
                controller = manette,
                onBack = { manetteMode.value = false },
            )
        }
    } else if (atTitle.value) {
        TitleScreen(
            backdrop = titleBackdrop,
            title = stringResource(Res.string.app_title),
            tagline = stringResource(Res.string.title_tagline),
            footer = stringResource(Res.string.title_footer),
            newGame = stringResource(Res.string.menu_new_game),
            join = stringResource(Res.string.menu_join),
            resume = if (controller.state != null || controller.hasSavedGame) {
                stringResource(Res.string.menu_resume)
            } else {
                null
            },
            licenses = stringResource(Res.string.menu_licenses),
            voice = stringResource(Res.string.menu_voice),
            voiceOn = controller.ttsEnabled,
            onNewGame = {
                if (controller.state != null) {
                    // Une partie existe : ne rien écraser sans confirmation.
                    overlay.value = Overlay.CONFIRM_NEW_GAME
                } else {
                    // Aucune partie : on en lance une neuve.
                    player.clear()
                    // The stage player is cleared before the new game starts, in the same order as
                    // the other new-game paths in this function.
                    controller.newGame()
                    atTitle.value = false
                }
            },
            onResume = {
                // Sans partie en mémoire, on recharge la sauvegarde.
                if (controller.state == null) controller.resume()
                atTitle.value = false
            },
            // Passe en mode manette, s'il y en a une.
            onJoin = { if (manette != null) manetteMode.value = true },
            // Les licences depuis le titre, sans entrer en jeu.
            onLicenses = { overlay.value = Overlay.LICENSES },
            onVoice = { controller.setTts(!controller.ttsEnabled) },
        )
    } else {
        // The game column under the top bar; safeDrawingPadding keeps it clear of the system bars
        // and cutouts.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TopBar(
                controller = controller,
                onMenu = { overlay.value = Overlay.MENU },
                onJournal = { overlay.value = Overlay.JOURNAL },
                onHome = { atTitle.value = true },
            )
            Spacer(Modifier.height(4.dp))
            // Each Screen case maps to one composable; Roll and RollResult carry their own data
            // and are passed through as they are.
            when (val s = controller.screen) {
                Screen.Creation -> CreationScreen(controller)
                Screen.Scene -> SceneScreen(controller, player)
                is Screen.Roll -> RollScreen(controller, s)
                is Screen.RollResult -> RollResultScreen(controller, s)
                Screen.Ceremony -> CeremonyScreen(controller)
                // atTitle is already false here, so starting over only clears the player, closes
                // any room and starts a new game.
                Screen.Chronicle -> ChronicleScreen(
                    controller,
                    onNewGame = {
                        player.clear()
                        // The open room belongs to the table that opened it.
                        salle?.closeRoom()
                        controller.newGame()
                    },
                )
            }
        }
    }
    // Overlay courant, par-dessus l'écran affiché.
    when (overlay.value) {
        // The overlay is composed after the screen in the same box, so it draws on top of
        // whichever screen is showing. From the menu, new game opens the confirm overlay instead
        // of starting a game directly.
        Overlay.MENU -> MenuOverlay(
            controller = controller,
            salle = salle,
            onJournal = { overlay.value = Overlay.JOURNAL },
            onNewGame = { overlay.value = Overlay.CONFIRM_NEW_GAME },
            onLicenses = { overlay.value = Overlay.LICENSES },
            onHome = {
                overlay.value = Overlay.NONE
                atTitle.value = true
            },
            onResume = { overlay.value = Overlay.NONE },
        )
        Overlay.JOURNAL -> JournalOverlay(controller, onClose = { overlay.value = Overlay.NONE })
        Overlay.LICENSES -> LicensesOverlay(onClose = { overlay.value = Overlay.NONE })
        // Yes closes the overlay, clears the stage, closes any open room, starts the game and
        // leaves the title. No goes back to the menu when the confirm was reached from inside the
        // game, and closes everything when at the title.
        Overlay.CONFIRM_NEW_GAME -> ConfirmOverlay(
            onYes = {
                overlay.value = Overlay.NONE
                player.clear()
                salle?.closeRoom()
                controller.newGame()
                atTitle.value = false
            },
            onNo = { overlay.value = if (atTitle.value) Overlay.NONE else Overlay.MENU },
        )
        Overlay.NONE -> {}
    }
}

// Dimmed full-screen backdrop that calls onDismiss when tapped, with the content centered on top.
@Composable
private fun OverlayScrim(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // Gives the content a 20dp margin from the screen edges inside the dimmed layer.
        Box(
            Modifier
                .padding(20.dp)
                .clickable(enabled = false) {},
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

/**
 * A tap on the dimmed area around the panel counts as resume and simply closes the menu.
 */
@Composable
private fun MenuOverlay(
    controller: GameController,
    salle: RelayHost?,
    onResume: () -> Unit,
    onJournal: () -> Unit,
    onNewGame: () -> Unit,
    onLicenses: () -> Unit,
    onHome: () -> Unit
) {
    val c = ElrirenTheme.colors
    OverlayScrim(onResume) {
        menuOverlayContent(c, controller, onResume, onJournal, salle, onLicenses, onHome, onNewGame)
    }
}

// Content of the menu overlay: the parchment panel with its title, the resume,
// journal and voice rows, the optional room section and the remaining menu buttons.
@Composable
private fun menuOverlayContent(
    c: ElrirenColors,
    controller: GameController,
    onResume: () -> Unit,
    onJournal: () -> Unit,
    salle: RelayHost?,
    onLicenses: () -> Unit,
    onHome: () -> Unit,
    onNewGame: () -> Unit,
) = ParchmentPanel(padding = 18) {
    Text(
        stringResource(Res.string.menu_title),
        style = MaterialTheme.typography.headlineSmall,
        color = c.ink,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    OrnamentDivider(modifier = Modifier.padding(vertical = 8.dp), true)
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        EmberButton(
            stringResource(Res.string.menu_resume),
            modifier = Modifier.fillMaxWidth(),
            onClick = onResume,
        )
        PlankButton(
            stringResource(Res.string.menu_journal),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onJournal,
        )
        // The whole row toggles speech, and the flame is lit while ttsEnabled is true.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { controller.setTts(!controller.ttsEnabled) }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Flame(lit = controller.ttsEnabled)
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.menu_voice),
                style = MaterialTheme.typography.bodyLarge,
                color = c.ink,
            )
        }
        // Salle ouverte par l'hôte : n'apparaît qu'avec un hôte et une partie en cours.
        if (salle != null && controller.state != null) {
            OrnamentDivider(modifier = Modifier.padding(vertical = 4.dp), true)
            // With no open room, only the open button shows. With a room, the panel shows its
            // code, the free hero names, any error and the close button.
            val ouverte = salle.room
            if (ouverte == null) {
                PlankButton(
                    stringResource(Res.string.host_room_open),
                    accent = true,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { salle.openRoom() },
                )
            } else {
                Text(
                    stringResource(Res.string.host_room_title),
                    style = MaterialTheme.typography.labelMedium,
                    color = c.inkSoft,
                )
                // Le code de la salle.
                Text(
                    ouverte.code,
                    style = MaterialTheme.typography.displaySmall,
                    color = c.ink,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // With no free heroes the nobody-else text shows; otherwise their names are joined
                // by commas.
                val libres = salle.freeHeroNames()
                Text(
                    if (libres.isEmpty()) stringResource(Res.string.join_nobody_else)
                    else stringResource(Res.string.host_room_free, libres.joinToString(", ")),
                    style = MaterialTheme.typography.labelSmall,
                    color = c.inkSoft,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Any error message from the host is shown in blood ink.
                salle.error?.let { message ->
                    Text(message, style = MaterialTheme.typography.labelSmall, color = c.bloodInk)
                }
                PlankButton(
                    stringResource(Res.string.host_room_close),
                    accent = true,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { salle.closeRoom() },
                )
            }
            OrnamentDivider(modifier = Modifier.padding(vertical = 4.dp), true)
        }
        PlankButton(
            stringResource(Res.string.menu_licenses),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onLicenses,
        )
        PlankButton(
            stringResource(Res.string.menu_home),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onHome,
        )
        PlankButton(
            stringResource(Res.string.menu_new_game),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onNewGame,
        )
    }
}

// Wave panel: hero line, gauges, skill and potion lists and the navigation buttons.
@Composable
private fun WavePanel(controller: GameController) {
    val c = ElrirenTheme.colors
    // These flags are remembered without keys, but BattleDock only composes this panel while idle
    // and in danger. They therefore return to false each time the panel leaves the composition.
    val showSkills = remember { mutableStateOf(false) }
    val showPotions = remember { mutableStateOf(false) }
    val orateur = controller.waveCurrentHero()
    // Played and expected turns for the wave. The counter only appears when more than one turn is
    // expected, showing for example 1 and 3.
    val (joues, attendus) = controller.waveProgress()

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        WaveGauges(controller)

        // Tour du héros + progression.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                orateur?.let { stringResource(Res.string.wave_turn_of, it.name) } ?: "",
                color = c.ember, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
            if (attendus > 1) {
                Text(
                    stringResource(Res.string.wave_progress, joues.toString(), attendus.toString()),
                    color = c.boneDim, style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(Modifier.height(6.dp))

        // The skills list is checked before the potion list. Opening either one hides the main row
        // that holds both buttons, so only one list can be open at a time.
        when {
            // Compétences du héros courant.
            showSkills.value -> {
                Text(
                    orateur?.let { stringResource(Res.string.wave_skills_title, it.name) } ?: "",
                    color = c.boneDim, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(4.dp))
                // Each skill row goes through chooseSkill, which closes this list before the
                // choice reaches the controller.
                for (option in controller.waveAllSkills()) WaveOptionRow(option) { chooseSkill(controller, option, showSkills) }
                Spacer(Modifier.height(4.dp))
                PlankButton(stringResource(Res.string.wave_back), { setSkillsShown(showSkills, false) })
            }
            // Potions du sac.
            showPotions.value -> {
                Text(stringResource(Res.string.wave_potion_title), color = c.boneDim, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(4.dp))
                // Each potion arrives as an id and a display name; its button sends the id.
                for ((id, nom) in controller.wavePotions()) {
                    PlankButton(nom, { choosePotion(controller, id, showPotions) }, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                }
                PlankButton(stringResource(Res.string.wave_back), { setPotionsShown(showPotions, false) })
            }
            // Liste principale des options de la vague.
            else -> {
                // Message explicite si aucune option n'est disponible plutôt qu'une liste vide.
                val options = controller.waveOptions()
                if (options.isEmpty()) {
                    Text(stringResource(Res.string.wave_no_option), modifier = Modifier.fillMaxWidth(),
                        color = c.boneDim, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(6.dp))
                }
                // Main options go straight to the controller, with no list to close first.
                for (option in options) WaveOptionRow(option) { controller.chooseWaveOption(option) }
                Spacer(Modifier.height(6.dp))
                // Annexes du tour (potion, fuite), compétences et fermeture regroupées en FlowRow.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (annexe in controller.waveAnnexes()) {
                        // An annex counts as a potion when its mold id equals the potion mold's
                        // JSON id; every other annex is labelled as fleeing.
                        val estPotion = annexe.moldId == EngineMold.POTION.jsonId
                        PlankButton(if (estPotion) stringResource(Res.string.wave_potion) else stringResource(Res.string.wave_flee),
                            { chooseAnnex(estPotion, controller, annexe, showPotions) })
                    }
                    // The skills button appears only when waveAllSkills is not empty.
                    if (controller.waveAllSkills().isNotEmpty()) {
                        PlankButton(stringResource(Res.string.wave_skills), { setSkillsShown(showSkills, true) })
                    }
                    // Closing the wave goes straight to the controller through a method reference.
                    PlankButton(stringResource(Res.string.scene_danger_close), controller::closeWave)
                }
            }
        }
    }
}

/**
 * Gameplay screen. It builds the stage scene from the session state, works out the orientation and
 * board height, runs the shake on impacts, and lays out Scene2D and BattleDock through
 * ResponsiveScene. Nothing is drawn when there is no state or no hero to show.
 */
@Composable
private fun SceneScreen(controller: GameController, player: StagePlayer) {
    val c = ElrirenTheme.colors
    val state = controller.state ?: return
    val hero = controller.waveCurrentHero() ?: controller.playerHero ?: return   // waves show who fights now
    // Rebuilt only when the state changes by equality; the danger passed in is the state's own.
    val scene = remember(state) { StageDirector.scene(state, controller.pack, state.danger) }

    // Landscape when the window is wider than it is tall.
    val windowSize = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.toSize().toDpSize() }
    val landscape = windowSize.width > windowSize.height
    // Portrait: a fixed-height panel for the scene; landscape: nearly the full window height.
    val sceneH = if (landscape) (windowSize.height - 40.dp) else 270.dp

    // A brief shake on any hit.
    val shake = remember { Animatable(0f) }
    // Keyed on the impact counter. Each change to a positive value snaps the shake to 1 and
    // animates it back to 0 over 260 ms; a change during an animation cancels it and starts again
    // from 1. A value of 0 or less does nothing.
    LaunchedEffect(player.impact) {
        if (player.impact > 0) {
            shake.snapTo(1f)
            shake.animateTo(0f, tween(260))
        }
    }
    // Idle means no cue is playing, no page is showing and the AI is not busy; BattleDock only
    // offers controls while this is true.
    val idle = !player.playing && player.page == null && !controller.aiBusy

    ResponsiveScene(
        landscape,
        {
            Scene2D(
                scene = scene, state = state, player = player, controller = controller,
                c = c, shake = shake,
                landscape = landscape, windowSize = windowSize,
                boardHeight = sceneH,
            )
        },
        {
            BattleDock(
                player = player, controller = controller, hero = hero,
                idle = idle, landscape = landscape, c = c,
            )
        }
    )
}

// The content of the play screen's column, which lays out the backdrop, the left and right
// rows of actors, and the banner and caption overlays.

/** The scene: backdrop + the cast on two wings + banner and caption drawn on top of everything. */
@Composable
private fun ColumnScope.Scene2D(
    boardHeight: Dp,
    state: SessionState,
    c: ElrirenColors,
    shake: Animatable<Float, AnimationVector1D>,
    player: StagePlayer,
    scene: StageScene,
    landscape: Boolean,
    windowSize: DpSize,
    controller: GameController,
) {
    // Fixed height: the figures' scale below is fitted to it, so it is never outgrown.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(boardHeight)
            .clip(CutCornerShape(4.dp))
            .border(
                2.dp,
                if (state.danger != null) c.blood.copy(alpha = 0.7f) else c.goldDim,
                CutCornerShape(4.dp),
            )
            .graphicsLayer { // impacts shake the whole board, alternating direction per impact.
                // Translation is in pixels. With impact 3 the direction is -1, so at k = 0.5 the
                // board sits 7px left and 2.5px down; even impact counts push it right instead.
                val k = shake.value
                val dir = if (player.impact % 2 == 0) 1f else -1f
                translationX = 14f * k * dir
                translationY = 5f * k
            }
            .clickable { player.tap() },
    ) {
        // The backdrop comes first, so the location tag, the actors, the banner and the caption
        // all draw over it.
        Backdrop(scene.ambianceTags, scene.backdrop)

        // Which room this is, stamped on the board itself.
        Text(
            scene.locationName,
            Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .background(c.dungeon.copy(alpha = 0.6f), CutCornerShape(2.dp))
                .padding(horizontal = 8.dp, vertical = 3.dp),
            color = c.boneDim,
            style = MaterialTheme.typography.labelMedium,
        )

        // Two wings, each weighted by its cast count (at least one slot each).
        val left = scene.actors.count { it.side == Side.LEFT }.coerceAtLeast(1)
        val right = scene.actors.count { it.side == Side.RIGHT }.coerceAtLeast(1)
        // The wing width is computed from the board, and the board's width is the window.
        val boardWidth: Dp =
            if (landscape) (windowSize.width - 48.dp) / 2f
            else windowSize.width - 36.dp
        // The cell width is the board width shared among all actors, minus 8dp, clamped to
        // 52..108dp. Example: a 400dp portrait window gives a 364dp board, and 2 left plus 3 right
        // actors give 364 / 5 - 8 = 64.8dp. A 900dp landscape window gives (900 - 48) / 2 = 426dp,
        // which with one actor per side is 205dp, clamped to 108.
        val wingCell = (boardWidth / (left + right).coerceAtLeast(2) - 8.dp)
            .coerceIn(52.dp, 108.dp)

        // One scale for the whole stage: the hero's figure fits a wing cell, and the tallest
        // figure fits the board's height less a fixed reserve.
        val HP_STRIP_RESERVE_DP = 46f
        // The reference height is the player figure's, else that of the first actor with any
        // figure height, else 0.
        val heroHeightPx = scene.actors.firstOrNull { it.isPlayer && it.figureHeight > 0 }
            ?.figureHeight ?: scene.actors.firstOrNull { it.figureHeight > 0 }?.figureHeight ?: 0
        val tallestFigure = scene.actors.filter { it.figureHeight > 0 }.maxOfOrNull { it.figureHeight } ?: 0
        // Each scale relates dp to figure-height units. Example: a 64.8dp cell over a 48-unit hero
        // gives 1.35, and a 270dp board less 46 over a 96-unit figure gives 2.33, so the smaller
        // value, 1.35, is kept. If either scale is missing, 0 is used.
        val scaleByWidth = if (heroHeightPx > 0) (wingCell.value) / heroHeightPx else 0f
        val scaleByHeight = if (tallestFigure > 0) ((boardHeight.value - HP_STRIP_RESERVE_DP) / tallestFigure) else 0f
        val unitScale = if (scaleByWidth > 0 && scaleByHeight > 0) min(scaleByWidth, scaleByHeight) else 0f

        // Stage height: the tallest idle frame, scaled, plus a small margin.
        val maxFrameH = scene.actors.mapNotNull { it.animations["idle"]?.frameHeight }.maxOrNull() ?: 0
        // With a scale, the stage height is the tallest idle frame times the scale plus 10dp, for
        // example 64 * 1.35 + 10 = 96.4dp; without one it falls back to the cell width plus 14dp.
        val stageHeight = if (unitScale > 0f) (maxFrameH * unitScale).dp + 10.dp
                          else wingCell + 14.dp

        // The wings share the row by weight.
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 6.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // Each wing's weight is its actor count (at least 1), so with 1 actor on the left and
            // 3 on the right, the right wing gets three quarters of the width.
            Row(
                Modifier.weight(left.toFloat()),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The bubble, floating text and die value each carry an actor name as their first
                // element; an actor shows one only when that name is its own.
                scene.actors.filter { it.side == Side.LEFT }.forEach { actor ->
                    val pose = player.poses[actor.name] ?: Pose.IDLE
                    // On the left, an actor is highlighted when it is the active actor, or when no
                    // actor is active and it is the player; the player is also drawn at the full
                    // cell size and the others at 0.88 of it.
                    val isTurn = player.activeActor == actor.name ||
                        (player.activeActor == null && actor.isPlayer)
                    ActorFigure(
                        actor = actor,
                        pose = pose,
                        highlighted = isTurn,
                        bubble = player.bubble?.takeIf { it.first == actor.name }?.second,
                        floating = player.floating?.takeIf { it.first == actor.name }?.second,
                        floatingColor = floatColor(player.floating?.third),
                        modifier = Modifier.weight(1f),
                        size = if (actor.isPlayer) wingCell else wingCell * 0.88f,
                        burst = player.burst == actor.name,
                        dieValue = player.dice?.takeIf { it.first == actor.name }?.second,
                        dieColor = outcomeColor(player.dice?.third),
                        statusLabels = actor.statusIds.map { controller.statusLabel(it) },
                        scale = unitScale,
                        inset = stageHeight,
                    )
                }
            }
            Row(
                Modifier.weight(right.toFloat()),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.End),
                verticalAlignment = Alignment.Bottom,
            ) {
                scene.actors.filter { it.side == Side.RIGHT }.forEach { actor ->
                    val pose = player.poses[actor.name] ?: Pose.IDLE
                    // Right-side actors are highlighted only when named as the active actor;
                    // actors tagged boss get the full cell size and the others 0.88 of it.
                    val isTurn = player.activeActor == actor.name
                    ActorFigure(
                        actor = actor,
                        pose = pose,
                        highlighted = isTurn,
                        bubble = player.bubble?.takeIf { it.first == actor.name }?.second,
                        floating = player.floating?.takeIf { it.first == actor.name }?.second,
                        floatingColor = floatColor(player.floating?.third),
                        modifier = Modifier.weight(1f),
                        size = if (actor.tags.contains("boss")) wingCell else wingCell * 0.88f,
                        burst = player.burst == actor.name,
                        dieValue = player.dice?.takeIf { it.first == actor.name }?.second,
                        dieColor = outcomeColor(player.dice?.third),
                        statusLabels = actor.statusIds.map { controller.statusLabel(it) },
                        scale = unitScale,
                        inset = stageHeight,
                    )
                }
            }
        }

        // Banner and caption drawn on top of the stage.
        player.banner?.let { BannerView(it, Modifier.align(Alignment.Center)) }

        // Caption of the current cue.
        player.caption?.let { cue ->
            val text = captionText(cue)
            // The caption starts 34dp below the top of the board, with 40dp margins on both sides,
            // over a dark translucent plate.
            Text(
                text,
                Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 34.dp, start = 40.dp, end = 40.dp)
                    .background(c.dungeon.copy(alpha = 0.7f), CutCornerShape(2.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = c.bone,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Forwards a chip tap to the game controller.
private fun onChipClick(controller: GameController, action: ActionDef) {
    controller.tryAction(action.id)
}

// Two panels side-by-side in landscape, stacked in portrait.
@Composable
private fun ResponsiveScene(
    landscape: Boolean,
    board: @Composable ColumnScope.() -> Unit,
    panel: @Composable ColumnScope.() -> Unit
) {
    if (landscape) {
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // In landscape, each side takes half the width and the full height.
            Column(Modifier.weight(1f).fillMaxHeight()) { board() }
            Column(Modifier.weight(1f).fillMaxHeight()) { panel() }
        }
    } else {
        // In portrait, the board comes first and then the panel, which takes the height left over
        // through the weights inside BattleDock.
        Column(Modifier.fillMaxSize()) {
            board()
            Spacer(Modifier.height(6.dp))
            panel()
        }
    }
}

/**
 * Narration panel. Its header shows the speaker or a banner label, a flame while a page is live,
 * and a piece counter; the text below is split by PagedText into pieces that fit the panel.
 */
@Composable
private fun NarrationBox(
    stagePlayer: StagePlayer,
    modifier: Modifier = Modifier,
) {
    val c = ElrirenTheme.colors
    val page = stagePlayer.page
    // With no current page, the last page's text stays on screen.
    val text = page?.text ?: stagePlayer.lastPageText
    // Both are keyed on the text, so a new text starts at piece 0 with a count of 1; the count
    // changes only through PagedText's callback.
    var pageIndex by remember(text) { mutableStateOf(0) }
    var pageCount by remember(text) { mutableStateOf(1) }
    // Example: with pageCount 3 and pageIndex 1, one more piece remains to read.
    val hasMore = pageIndex < pageCount - 1
    // A tap turns to the next page of the current text, or advances the stage once it is fully read.
    Box(modifier.clickable { if (hasMore) pageIndex++ else stagePlayer.tap() }) {
        ParchmentPanel(Modifier.fillMaxSize()) {
            val speaker = page?.speaker ?: stringResource(Res.string.stage_speaker_grimbert)
            // Banner kinds get a fixed label and tint; everything else shows the speaker.
            val (label, color) = when (page?.kind) {
                NarrationKind.CATASTROPHE -> stringResource(Res.string.banner_catastrophe) to c.bloodInk
                NarrationKind.EXPLOIT -> stringResource(Res.string.banner_exploit) to c.verdigrisInk
                NarrationKind.MAGIC -> stringResource(Res.string.banner_catastrophe) to c.arcane
                else -> speaker.uppercase(Locale.ROOT) to c.inkSoft
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = color, style = MaterialTheme.typography.labelMedium)
                // The flame appears only while a live page is showing, not for the retained last
                // text.
                if (page != null) {
                    Spacer(Modifier.width(6.dp))
                    Flame(true, Modifier.size(11.dp))
                }
                // A counter such as 2/3, pushed to the right by a weighted spacer, shown only when
                // the text was split.
                if (pageCount > 1) {
                    Spacer(Modifier.weight(1f))
                    Text(
                        "${pageIndex + 1}/$pageCount",
                        color = c.inkSoft,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            OrnamentDivider(Modifier.padding(vertical = 3.dp), true)
            // PagedText receives the index to show and writes the measured count back into
            // pageCount.
            PagedText(
                text,
                MaterialTheme.typography.bodyLarge,
                c.ink,
                pageIndex,
                { pageCount = it },
                Modifier.weight(1f).fillMaxWidth(),
            )
            // The hint line shows the more hint while pieces remain and the tap hint otherwise; it
            // is hidden for retained text that has nothing left to read.
            if (page != null || hasMore) {
                Text(
                    "\u25b8 " + stringResource(if (hasMore) Res.string.stage_more_hint else Res.string.stage_tap_hint),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = c.inkSoft,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/** Shows one measured page of [text] and reports the page count whenever it changes. */
@Composable
private fun PagedText(
    text: String,
    style: TextStyle,
    color: Color,
    pageIndex: Int,
    onPageCount: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        val measurer = rememberTextMeasurer()
        val maxW = constraints.maxWidth
        val maxH = constraints.maxHeight
        // Cached per text, size and style; the measurer itself is created once by
        // rememberTextMeasurer.
        val pages = remember(text, maxW, maxH, style) { paginate(text, style, measurer, maxW, maxH) }
        // Reports on first composition and afterwards only when the number of pages changes.
        LaunchedEffect(pages.size) { onPageCount(pages.size) }
        // An out-of-range index falls back to the last page.
        Text(
            if (pageIndex >= 0 && pageIndex < pages.size) pages[pageIndex] else pages.lastOrNull() ?: "",
            color = color,
            style = style
        )
    }
}

/** Draws one journal line: a text entry, optionally with a speaker label, or an event row. */
@Composable
fun JournalLine(line: LogLine) {
    val c = ElrirenTheme.colors
    when (line) {
        is LogLine.Text -> Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            // Lines flagged aiFallback get a faint dot in the fixed slot on the left.
            FallbackMark(line.aiFallback)
            val t = line.text
            // Example: in "Garde : Halte" the separator is at index 5 and the prefix has no space,
            // so GARDE shows as the speaker above an italic "Halte". "Le garde : Halte" stays
            // plain because of the space, as do texts whose separator is missing, at index 0, or
            // past index 24.
            val sep = t.indexOf(" : ")
            // A short prefix without spaces before " : " is read as a speaker name.
            val speaker = if (sep in 1..24 && ' ' !in t.substring(0, sep)) t.substring(0, sep) else null
            Column(Modifier.weight(1f)) {
                if (speaker != null) {
                    Text(speaker.uppercase(), color = c.gold, style = MaterialTheme.typography.labelMedium)
                    // sep + 3 skips the three-character separator itself.
                    Text(t.substring(sep + 3), color = c.bone, fontStyle = FontStyle.Italic,
                        style = MaterialTheme.typography.bodyLarge)
                } else {
                    Text(t, color = c.bone, style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
        else -> Row(
            Modifier.fillMaxWidth()
                // Thin rule down the left edge of the event row.
                .drawBehind {
                    drawLine(c.goldDim, Offset(0f, 0f), Offset(0f, size.height), 1.dp.toPx())
                }
                .padding(start = 10.dp, top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EventGlyph(line)
            Spacer(Modifier.width(8.dp))
            EventText(line)
        }
    }
}

// Renders one line of the event log, choosing its text and colour by the kind of line.
@Composable
private fun EventText(line: LogLine) {
    val c = ElrirenTheme.colors
    when (line) {
        is LogLine.Text -> Unit
        is LogLine.Announce -> {
            val stat = statLabel(line.stat)
            val base = stringResource(Res.string.event_announce, line.actor, stat, line.threshold)
            // Here the mode is appended after a single space, while the stage captions use a
            // middle dot.
            val text = base + when (line.mode) {
                RollMode.ADVANTAGE -> " " + stringResource(Res.string.roll_advantage)
                RollMode.DISADVANTAGE -> " " + stringResource(Res.string.roll_disadvantage)
                RollMode.NORMAL -> ""
            }
            Text(
                text, color = when (line.mode) {
                    RollMode.ADVANTAGE -> c.verdigris
                    RollMode.DISADVANTAGE -> c.blood
                    RollMode.NORMAL -> c.boneDim
                }, style = MaterialTheme.typography.labelMedium,
            )
        }
        is LogLine.Dice -> {
            // Only exploit and catastrophe append a label, and only those lines are set in bold.
            val (mark, color) = when (line.outcome) {
                CheckOutcome.CRITICAL_EXPLOIT -> " " + stringResource(Res.string.roll_exploit) to c.verdigris
                CheckOutcome.CATASTROPHE -> " " + stringResource(Res.string.roll_catastrophe) to c.blood
                CheckOutcome.SUCCESS -> "" to c.bone
                CheckOutcome.FAILURE -> "" to c.boneDim
            }
            val base = stringResource(Res.string.event_dice, line.actor, line.kept, line.threshold) + mark
            Text(
                base,
                color = color,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = if (mark.isNotEmpty()) FontWeight.Bold else FontWeight.Normal,
            )
        }
        is LogLine.Wounded -> {
            // Without a status label the shorter wounded form is used. The colour follows the
            // ladder: blood for WOUND and ember for any other.
            val text = if (line.statusLabel == null) stringResource(Res.string.event_wounded_none, line.target)
                       else stringResource(Res.string.event_wounded, line.target, line.statusLabel)
            Text(text, color = if (line.ladder == Ladder.WOUND) c.blood else c.ember, style = MaterialTheme.typography.bodySmall)
        }
        is LogLine.StatusLine -> {
            // When a status pushed another one out, the displaced label is added as a third
            // argument.
            val text = if (line.displacedLabel == null) stringResource(Res.string.event_status, line.target, line.statusLabel)
                       else stringResource(Res.string.event_status_displaced, line.target, line.statusLabel, line.displacedLabel)
            Text(text, color = c.bone, style = MaterialTheme.typography.bodySmall)
        }
        is LogLine.Skipped ->
            Text(stringResource(Res.string.event_action_skipped, line.name), color = c.boneDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
        is LogLine.Gauges ->
            Text(stringResource(Res.string.event_gauges, line.ours, line.required, line.monster, line.monsterSize), color = c.goldDim, style = MaterialTheme.typography.labelMedium)
        is LogLine.SpecialMove ->
            Text(stringResource(Res.string.event_special_move, line.monster, line.move, line.targets.joinToString(", ")), color = c.blood, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Loot ->
            Text(stringResource(Res.string.event_loot, line.hero, line.gold, line.total), color = c.gold, style = MaterialTheme.typography.labelMedium)
        is LogLine.LootItem -> {
            // The tie-break reason is resolved through tieBreakLabel, and its string is nested as
            // the third argument.
            Text(
                stringResource(Res.string.event_loot_item, line.hero, line.thing, stringResource(tieBreakLabel(line.tieBreak))),
                color = c.gold, style = MaterialTheme.typography.labelMedium,
            )
        }
        is LogLine.Downed -> Text(stringResource(Res.string.event_down, line.name), color = c.blood, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Xp -> Text(stringResource(Res.string.event_xp, line.amount, line.total), color = c.gold, style = MaterialTheme.typography.labelMedium)
        is LogLine.TitleLine -> Text(stringResource(Res.string.event_title_awarded, line.name), modifier = Modifier.fillMaxWidth().background(c.gold.copy(alpha = 0.08f)).padding(4.dp), color = c.gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Auto ->
            Text(stringResource(Res.string.event_auto_success, line.name), color = c.boneDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
        is LogLine.VerbLine ->
            Text(stringResource(Res.string.event_verb_played, line.hero, line.verb), color = c.bone, style = MaterialTheme.typography.bodySmall)
        is LogLine.CombatEnd ->
            Text(stringResource(if (line.victory) Res.string.event_combat_victory else Res.string.event_combat_defeat),
                color = if (line.victory) c.verdigris else c.blood, style = MaterialTheme.typography.titleMedium)
        is LogLine.LevelApplied ->
            Text(stringResource(Res.string.event_levelup_applied, line.name, line.level), color = c.gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Level-up ceremony: a title with the next level, a parchment line, then one tilted card per
 * choice. Skill cards lean alternately -1 and +1 degree by index and stat cards lean +1; each card
 * sends its own choice to ceremonyChoice.
 */
@Composable
private fun CeremonyScreen(controller: GameController) {
    val c = ElrirenTheme.colors
    // Nothing is drawn while there is no player hero.
    val hero = controller.playerHero ?: return
    // With no offer, or an empty one, the ceremony can only be dismissed.
    val offer = controller.ceremony

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(24.dp))
        // The title shows hero.level + 1, for example 4 for a hero at level 3.
        Text(
            stringResource(Res.string.ceremony_title, hero.level + 1),
            style = MaterialTheme.typography.displayMedium,
            color = c.gold,
            textAlign = TextAlign.Center,
        )
        OrnamentDivider(Modifier.padding(vertical = 8.dp))

        ParchmentPanel(seed = 10) {
            Text(
                text = when {
                    offer == null || offer.isEmpty -> stringResource(Res.string.ceremony_empty)
                    else -> stringResource(Res.string.ceremony_subtitle)
                },
                modifier = Modifier.fillMaxWidth(),
                color = c.ink,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        Spacer(Modifier.height(16.dp))

        // A null or empty offer leaves only the dismiss card, which calls dismissEmptyCeremony.
        if (offer == null || offer.isEmpty) {
            CeremonyCard(stringResource(Res.string.ceremony_dismiss), 0f) {
                controller.dismissEmptyCeremony()
            }
        } else {
            offer.skillChoices.forEachIndexed { index, choice ->
                CeremonyCard(
                    stringResource(
                        Res.string.ceremony_skill,
                        controller.skillName(choice.skillId),
                        controller.skillEffectLabel(choice.skillId),
                    ),
                    if (index % 2 == 0) -1f else 1f,
                ) { controller.ceremonyChoice(choice) }
            }
            offer.statChoices.forEach { choice ->
                CeremonyCard(stringResource(Res.string.ceremony_stat, statLabel(choice.stat)), 1f) {
                    controller.ceremonyChoice(choice)
                }
            }
        }
    }
}

/**
 * End-of-game screen: a red binding header with the title, a ruled parchment holding the paged
 * chronicle, and a new-game button. The current page is kept here and handed down to
 * ChronicleFacts.
 */
@Composable
private fun ChronicleScreen(controller: GameController, onNewGame: () -> Unit) {
    val c = ElrirenTheme.colors
    // Nothing is drawn until the controller has a chronicle card.
    val card = controller.chronicle ?: return
    // Ending label per ending type; with no state or no ending type the line is empty.
    val endingLabel = when (controller.state?.endingType) {
        EndingType.CLEAN_SUCCESS -> stringResource(Res.string.chronicle_ending_clean)
        EndingType.COSTLY_SUCCESS -> stringResource(Res.string.chronicle_ending_costly)
        EndingType.FORWARD_FAILURE -> stringResource(Res.string.chronicle_ending_forward)
        null -> ""
    }
    val factsTitle = stringResource(Res.string.chronicle_facts)
    // The page index is reset to the first page whenever a different chronicle card arrives.
    val page = remember(card) { mutableStateOf(0) }

    Column(Modifier.fillMaxSize()) {
        // Binding header
        Box(
            Modifier.fillMaxWidth().height(72.dp).background(c.bindingRed)
                .drawBehind {
                    // gold corner ornaments
                    val l = 12.dp.toPx(); val s = 1.5f.dp.toPx(); val pad = 6.dp.toPx()
                    // Each corner gets two gold strokes, 12dp long and 1.5dp wide, meeting 6dp in
                    // from both edges.
                    val ww = size.width; val hh = size.height; val gd = c.gold
                    drawLine(gd, Offset(pad, pad), Offset(pad + l, pad), s)
                    drawLine(gd, Offset(pad, pad), Offset(pad, pad + l), s)
                    drawLine(gd, Offset(ww - pad, pad), Offset(ww - pad - l, pad), s)
                    drawLine(gd, Offset(ww - pad, pad), Offset(ww - pad, pad + l), s)
                    drawLine(gd, Offset(pad, hh - pad), Offset(pad + l, hh - pad), s)
                    drawLine(gd, Offset(pad, hh - pad), Offset(pad, hh - pad - l), s)
                    drawLine(gd, Offset(ww - pad, hh - pad), Offset(ww - pad - l, hh - pad), s)
                    drawLine(gd, Offset(ww - pad, hh - pad), Offset(ww - pad, hh - pad - l), s)
                },
            contentAlignment = Alignment.Center,
        ) {
            // debossed title: a dark "shadow" offset then gold on top
            Text(
                stringResource(Res.string.chronicle_title),
                style = MaterialTheme.typography.headlineMedium, color = Color(0xFF2A0E0E),
                modifier = Modifier.padding(start = 1.dp, top = 1.dp),
            )
            Text(stringResource(Res.string.chronicle_title), style = MaterialTheme.typography.headlineMedium, color = c.gold)
        }

        Spacer(Modifier.height(10.dp))

        // Paged parchment: one section per sheet
        Box(
            Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            ParchmentPanel(
                Modifier.fillMaxSize().drawBehind {
                    // faint ruled lines + side margin
                    val lineGap = 26.dp.toPx()
                    // Ruled lines start 40dp down and repeat every 26dp until they come within
                    // 20dp of the bottom; a red margin line runs 30dp from the left.
                    var y = 40.dp.toPx()
                    while (y < size.height - 20.dp.toPx()) {
                        drawLine(c.rule.copy(alpha = 0.18f), Offset(16.dp.toPx(), y), Offset(size.width - 16.dp.toPx(), y), 1.dp.toPx())
                        y += lineGap
                    }
                    drawLine(c.bloodInk.copy(alpha = 0.4f), Offset(30.dp.toPx(), 12.dp.toPx()), Offset(30.dp.toPx(), size.height - 12.dp.toPx()), 1.dp.toPx())
                },
                seed = 18,
            ) {
            // The 44dp start padding keeps the text to the right of the 30dp margin line.
            Column(Modifier.padding(start = 44.dp, end = 22.dp, top = 22.dp, bottom = 18.dp)) {

                ChronicleFacts(card, c, endingLabel, factsTitle, page)
            }   // end page content Column
            }   // end parchment panel
        }   // end paged parchment Box

        Spacer(Modifier.height(16.dp))
        EmberButton(
            stringResource(Res.string.chronicle_new_game),
            onNewGame,
            Modifier.fillMaxWidth().padding(bottom = 16.dp),
        )
    }
}

/** One block of the chronicle body; pages are cut between blocks. */
private sealed interface ChroItem {
    /**
     * Every block exposes its text; the variant alone decides the style, the width and the extra
     * height used to measure it, and how it is drawn.
     */
    val text: String
    data class Para(override val text: String) : ChroItem
    data class Heading(override val text: String) : ChroItem
    data class Fact(override val text: String) : ChroItem
    data class Shame(override val text: String) : ChroItem
}

/** The chronicle body: paged by the real height of its content, each page filled, the seal at the end. */
@Composable
private fun BoxWithConstraintsScope.chronicleBodyContent(
    card: ChronicleCard, onPages: (Int) -> Unit,
    page: Int, onTap: (Int) -> Unit,
    body: TextStyle, factsTitle: String, heading: TextStyle, small: TextStyle,
    c: ElrirenColors,
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val maxW = constraints.maxWidth
    val maxH = constraints.maxHeight
    // Paging depends only on the card and the size, so its result is remembered.
    val pages = remember(card, maxW, maxH) {
        // Facts are measured 18dp narrower, matching the 10dp diamond and the 8dp spacer drawn
        // before their text.
        val indentPx = with(density) { 18.dp.roundToPx() }
        // 6dp is added to every block's height when packing, and the shame block adds another 40dp
        // for its framed box.
        val gapPx = with(density) { 6.dp.roundToPx() }
        val shameChromePx = with(density) { 40.dp.roundToPx() }
        val items = buildList<ChroItem> {
            // The story is first cut by paginate into page-high pieces, each becoming its own
            // paragraph block, so a long story can span several pages. The facts heading appears
            // only when there are facts.
            paginate(card.story, body, measurer, maxW, maxH).forEach { add(ChroItem.Para(it)) }
            if (card.facts.isNotEmpty()) {
                add(ChroItem.Heading(factsTitle))
                card.facts.forEach { add(ChroItem.Fact(it)) }
            }
            card.shameMoment?.let { add(ChroItem.Shame(it)) }
        }
        val out = mutableListOf<List<ChroItem>>()
        var cur = mutableListOf<ChroItem>(); var used = 0
        // Greedy packing: a block starts a new page when it would push the used height past maxH
        // and the current page already holds something. Example: with maxH 600, used 420 and a
        // 200-high fact, the total would be 620, so the fact opens the next page. A block taller
        // than maxH on its own still gets a page.
        items.forEach { item ->
            val h = when (item) {
                is ChroItem.Para -> chronicleBodyHeight(measurer, item.text, body, maxW)
                is ChroItem.Heading -> chronicleBodyHeight(measurer, item.text, heading, maxW)
                is ChroItem.Fact -> chronicleBodyHeight(measurer, item.text, small, maxW - indentPx)
                is ChroItem.Shame -> chronicleBodyHeight(measurer, item.text, small, maxW - indentPx) + shameChromePx
            } + gapPx
            if (used + h > maxH && cur.isNotEmpty()) { out += cur; cur = mutableListOf(); used = 0 }
            cur += item; used += h
        }
        if (cur.isNotEmpty()) out += cur
        if (out.isEmpty()) out += listOf(ChroItem.Para(card.story))
        out
    }
    // Reports the page count to ChronicleFacts on first composition and whenever it changes, which
    // resets an out-of-range page to 0.
    LaunchedEffect(pages.size) { onPages(pages.size) }
    // An out-of-range page shows the first page instead; last is true from the final page onwards.
    val shown = pages.getOrElse(page) { pages.first() }
    val last = page >= pages.size - 1
    // A tap anywhere on the page passes the page count up, where ChronicleFacts advances the page
    // or wraps back to 0.
    Column(Modifier.fillMaxSize().clickable(onClick = { onTap(pages.size) }), Arrangement.Top, Alignment.Start) {
        shown.forEach { item ->
            when (item) {
                is ChroItem.Para -> Text(
                    item.text, Modifier.padding(top = 6.dp), color = c.ink, style = body,
                )
                is ChroItem.Heading -> Text(
                    item.text, Modifier.padding(top = 12.dp), color = c.ink, style = heading,
                )
                is ChroItem.Fact -> Row(
                    Modifier.padding(top = 4.dp), Arrangement.Start, Alignment.Top,
                ) {
                    // Gilded ◆
                    Canvas(Modifier.size(10.dp).padding(top = 2.dp)) {
                        // Diamond made from the four axis points at full radius, filled with gold
                        // ink.
                        val cx = size.width / 2f; val cy = size.height / 2f
                        val r = size.minDimension / 2f
                        val path = Path().apply {
                            moveTo(cx, cy - r); lineTo(cx + r, cy)
                            lineTo(cx, cy + r); lineTo(cx - r, cy); close()
                        }
                        drawPath(path, c.goldInk)
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(item.text, color = c.ink, style = small)
                }
                is ChroItem.Shame -> Box(
                    Modifier.padding(top = 14.dp), contentAlignment = Alignment.TopStart,
                ) {
                    RuleBox(
                        stringResource(Res.string.chronicle_shame), ruleColor = c.bloodInk,
                    ) {
                        Text(item.text, Modifier.padding(end = 20.dp),
                            color = c.ink, style = small, fontStyle = FontStyle.Italic)
                    }
                    // The wax seal overlaps the top-end corner of the shame box, and the text's
                    // 20dp end padding leaves it room.
                    WaxSeal(Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 4.dp))
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // The stamp shows only on the last page, pushed to the bottom by the weighted spacer.
        if (last) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                StampText(
                    stringResource(Res.string.chronicle_stamp),
                    color = c.bloodInk.copy(alpha = 0.8f), tilt = -8f,
                )
            }
        }
        // Counter and hint appear only when there are several pages: the reread hint on the last
        // page and the more hint before it.
        if (pages.size > 1) {
            Text(
                "${page + 1}/${pages.size}  " + stringResource(
                    if (last) Res.string.chronicle_reread else Res.string.stage_more_hint
                ),
                Modifier.padding(top = 4.dp), color = c.inkSoft,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// Pixel height of the text laid out at the given width (at least 1 px wide).
private fun chronicleBodyHeight(
    measurer: TextMeasurer,
    text: String,
    style: TextStyle,
    width: Int,
): Int =
    measurer.measure(text = text, style = style,
        constraints = Constraints(maxWidth = width.coerceAtLeast(1)))
        .size.height

private fun chronicleBodyOnTap(onTap: (Int) -> Unit, pages: List<String>) =
    onTap(pages.size)
