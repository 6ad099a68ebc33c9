package com.elriren.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.StagePlayer
import com.elriren.stage.StageDirector

@Composable
private fun SceneScreen(controller: GameController, player: StagePlayer) {
    val c = ElrirenTheme.colors
    val state = controller.state ?: return
    val hero = controller.waveCurrentHero() ?: controller.playerHero ?: return   // waves show who fights now
    // Rebuilt only when state changes; a new pack alone does not rebuild the scene.
    val scene = remember(state) { StageDirector.scene(state, controller.pack, state.danger) }

    // Landscape when the screen is wider than it is tall.
    val cfg = LocalConfiguration.current
    val landscape = cfg.screenWidthDp > cfg.screenHeightDp
    // Portrait: a fixed-height panel for the scene; landscape: nearly the full screen height.
    val sceneH = if (landscape) (cfg.screenHeightDp.dp - 40.dp) else 270.dp

    // A brief shake on any hit.
    val shake = remember { Animatable(0f) }
    // Keyed on impact, so each new hit value restarts the shake and cancels any running one; the >
    // 0 check skips the starting zero. Offset jumps to 1 and decays to 0 over 260 ms.
    LaunchedEffect(player.impact) {
        if (player.impact > 0) {
            shake.snapTo(1f)
            shake.animateTo(0f, tween(260))
        }
    }
    // The dock counts as idle only while no playback, page or AI turn is active.
    val idle = !player.playing && player.page == null && !controller.aiBusy

    ResponsiveScene(
        landscape,
        {
            Scene2D(
                scene = scene, state = state, player = player, controller = controller,
                colors = c, shake = shake.value,
                landscape = landscape, configuration = cfg,
                height = sceneH,
            )
        },
        {
            BattleDock(
                player = player, controller = controller, hero = hero,
                idle = idle, landscape = landscape, colors = c,
            )
        }
    )
}
