package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.app_title
import com.elriren.app.resources.menu_join
import com.elriren.app.resources.menu_licenses
import com.elriren.app.resources.menu_new_game
import com.elriren.app.resources.menu_resume
import com.elriren.app.resources.menu_voice
import com.elriren.app.resources.title_footer
import com.elriren.app.resources.title_tagline
import com.elriren.app.ui.StagePlayer
import com.elriren.app.ui.TitleScreen
import com.elriren.stage.BackdropDef
import org.jetbrains.compose.resources.stringResource

/**
 * Contenu posé sur le fond du donjon : les écrans de manette, le titre, ou l'écran
 * de jeu courant sous la barre du haut ; puis l'overlay choisi par-dessus.
 */
@Composable
private fun BoxScope.dungeonBackgroundContent(
    controller: GameController,
    player: StagePlayer,
    titleBackdrop: BackdropDef,
    manetteMode: MutableState<Boolean>,
    manette: ManetteController?,
    salle: RelayHost,
    atTitle: MutableState<Boolean>,
    overlay: MutableState<Overlay>,
) {
    // Controller mode outranks both the title and the game screens, but only while a controller
    // object exists. If it is null, the flag alone changes nothing.
    if (manetteMode.value && manette != null) {
        // Once connected, the seat screen replaces the join screen. Both let the user fall back to
        // the keyboard.
        if (manette.connected) {
            ManetteSeatScreen(
                manette = manette,
                onUseKeyboard = { manetteMode.value = false },
            )
        } else {
            ManetteJoinScreen(
                manette = manette,
                onUseKeyboard = { manetteMode.value = false },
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
                    // The player is cleared before the new game starts. The chronicle and confirm
                    // paths use the same order.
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
            onToggleVoice = { controller.setTts(!controller.ttsEnabled) },
        )
    } else {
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
                onTitle = { atTitle.value = true },
            )
            Spacer(Modifier.height(4.dp))
            // The when covers every Screen case, and s carries the payload the roll screens need.
            // A new Screen case must be added here.
            when (val s = controller.screen) {
                Screen.Creation -> CreationScreen(controller)
                Screen.Scene -> SceneScreen(controller, player)
                is Screen.Roll -> RollScreen(controller, s)
                is Screen.RollResult -> RollResultScreen(controller, s)
                Screen.Ceremony -> CeremonyScreen(controller)
                Screen.Chronicle -> ChronicleScreen(
                    controller,
                    onNewGame = {
                        player.clear()
                        controller.newGame()
                    },
                )
            }
        }
    }
    // Overlay courant, par-dessus l'écran affiché.
    when (overlay.value) {
        // Going back to the title closes the menu first. Otherwise the menu would stay drawn over
        // the title screen.
        Overlay.MENU -> MenuOverlay(
            controller = controller,
            salle = salle,
            onJournal = { overlay.value = Overlay.JOURNAL },
            onRequestNewGame = { overlay.value = Overlay.CONFIRM_NEW_GAME },
            onLicenses = { overlay.value = Overlay.LICENSES },
            onTitle = {
                overlay.value = Overlay.NONE
                atTitle.value = true
            },
            onClose = { overlay.value = Overlay.NONE },
        )
        Overlay.JOURNAL -> JournalOverlay(controller, onClose = { overlay.value = Overlay.NONE })
        Overlay.LICENSES -> LicensesOverlay(onClose = { overlay.value = Overlay.NONE })
        // Cancelling returns to the menu during play, because the confirm was opened from there.
        // At the title it simply closes, since the title opens the confirm directly.
        Overlay.CONFIRM_NEW_GAME -> ConfirmOverlay(
            onConfirm = {
                overlay.value = Overlay.NONE
                player.clear()
                controller.newGame()
                atTitle.value = false
            },
            onCancel = { overlay.value = if (atTitle.value) Overlay.NONE else Overlay.MENU },
        )
        // With no overlay, nothing is drawn above the current screen.
        Overlay.NONE -> {}
    }
}
