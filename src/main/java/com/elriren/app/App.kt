package com.elriren.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.sp
import com.elriren.app.ui.ElrirenAppTheme
import com.elriren.app.ui.DungeonBackground
import com.elriren.app.ui.PlatformBackHandler
import com.elriren.app.ui.StagePlayer
import com.elriren.stage.BackdropCatalog
import com.elriren.world.ContentPack

private const val PLAYTEST_MARKS = true // Affiche les marques de montage utilisées par les tests

/** Racine composable de l'application. */
@Composable
fun App(pack: ContentPack, speaker: NarrationSpeaker) {
    val controller = remember { GameController(pack, speaker) }
    val scope = rememberCoroutineScope()
    val player = remember { StagePlayer(scope) }
    var overlay by remember { mutableStateOf(Overlay.NONE) }
    var atTitle by remember { mutableStateOf(true) }
    var manetteMode by remember { mutableStateOf(false) }
    // Manettes possibles : activées seulement si un transport de relais est disponible.
    val manette = remember { RelayRuntime.transport?.let { ManetteController(it, scope) } }
    // Salle de compagnons : disponible seulement avec un transport de relais.
    val hostRoom = remember { RelayRuntime.transport?.let { RelayHost(controller, it, scope) } }
    // Décor de l'écran titre, tiré du catalogue du pack.
    val titleBackdrop = remember(pack) {
        val titleAmbiance = listOf("title", "guild")
        BackdropCatalog(pack.backdrops).forAmbiance(titleAmbiance)
    }

    // Les événements du contrôleur alimentent la scène animée.
    LaunchedEffect(controller) {
        // Keyed on controller, so the event callback is installed once per controller rather than
        // on every recomposition.
        controller.setOnEvents { player.enqueue(it) }
    }

    // Retour : ferme l'overlay ouvert ; sinon, depuis la création, revient au titre ;
    // ailleurs dans la partie, ouvre le menu. Inactif sur l'écran titre sans overlay.
    val backHandled = !atTitle || overlay != Overlay.NONE
    // The lambda is remembered once per controller, yet it reads and writes overlay and atTitle
    // through their state holders, so it always sees current values without being rebuilt.
    val onBackAction: () -> Unit = remember(controller) { {
        when {
            // An open overlay is closed first, so a single press never both closes the menu and
            // leaves creation.
            overlay != Overlay.NONE -> overlay = Overlay.NONE
            controller.screen != Screen.Creation -> overlay = Overlay.MENU
            else -> atTitle = true
        }
    } }
    PlatformBackHandler(backHandled, onBackAction)

    // Fond du donjon, plus marqué pendant la cérémonie.
    ElrirenAppTheme {
        // The ceremony screen raises background emphasis from 0.14 to 0.24.
        DungeonBackground(emphasis = if (controller.screen == Screen.Ceremony) 0.24f else 0.14f) {
            if (PLAYTEST_MARKS) Text("APP-MOUNT-OK", fontSize = 18.sp, modifier = Modifier
                .testTag("app_mount_mark").semantics { testTag = "app_mount_mark" })
            if (!atTitle) {
                // Une fois le titre passé : la partie, avec le menu par-dessus si un overlay est ouvert.
                WyrdClosingGate(controller, controller::beginAdventure)
                if (PLAYTEST_MARKS) MarginaliaFiligree(controller.charra.name)
                val weather = controller.weather
                GameSessionScreen(controller, weather, {})
                if (overlay != Overlay.NONE) {
                    val titleState = controller.charra
                    // The second argument is true only when the weather is exactly "jour".
                    Menu({ overlay = Overlay.NONE }, weather == "jour", playerLevel = titleState.niveau)
                }
            } else {
                // Écran titre ; le quitter mène à la partie.
                TitleScreen({ atTitle = false }, titleBackdrop)
            }
        }
    }
}
