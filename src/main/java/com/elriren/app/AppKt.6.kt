package com.elriren.app

import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ActorFigure
import com.elriren.app.ui.Backdrop
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.StagePlayer
import com.elriren.stage.Pose
import com.elriren.stage.Side
import com.elriren.stage.StageScene
import com.elriren.world.SessionState
import kotlin.math.min

// This file holds part of the AppKt class: the content of the play screen's column, which
// lays out the backdrop, the left and right rows of actors, and the banner and caption overlays.
// Members used here, declared in other parts of the class:
//   @Composable fun outcomeColor(outcome: CheckOutcome?): Color
//   @Composable fun floatColor(kind: StagePlayer.FloatKind?): Color
//   @Composable fun captionText(cue: Cue): String
//   @Composable fun BannerView(banner: Cue.Banner, modifier: Modifier)

/** The scene: backdrop + the cast on two wings + banner and caption drawn on top of everything. */
@Composable
private fun ColumnScope.SceneContent(
    boardHeight: Dp,
    state: SessionState,
    c: ElrirenColors,
    shake: Animatable<Float, AnimationVector1D>,
    player: StagePlayer,
    scene: StageScene,
    landscape: Boolean,
    configuration: Configuration,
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
                val k = shake.value
                // The parity of the impact count flips the horizontal direction on each impact,
                // while the vertical push is always downward. At full shake (k = 1) that is 14 px
                // sideways and 5 px down.
                val dir = if (player.impact % 2 == 0) 1f else -1f
                translationX = 14f * k * dir
                translationY = 5f * k
            }
            .clickable { player.tap() },
    ) {
        // Children of a Box paint in order, so the backdrop goes first and everything after it
        // draws above it.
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
        // The count is floored at 1 because Compose rejects a non-positive weight, so an empty
        // wing still keeps one slot of width.
        val right = scene.actors.count { it.side == Side.RIGHT }.coerceAtLeast(1)
        // The wing width is computed from the board, and the board's width is the screen.
        val boardWidth: Dp =
            if (landscape) (configuration.screenWidthDp.dp - 48.dp) / 2f
            else configuration.screenWidthDp.dp - 36.dp
        // The divisor is at least 2, so each cell is the board width split over the cast, less
        // spacing, then clamped. For example, a 400 dp portrait screen gives a 364 dp board; with
        // 5 actors that is 364 / 5 - 8 ≈ 64.8 dp, and with 3 actors it is ≈113 dp, clamped to 108
        // dp.
        val wingCell = (boardWidth / (left + right).coerceAtLeast(2) - 8.dp)
            .coerceIn(52.dp, 108.dp)

        // One scale for the whole stage: the hero's figure fits a wing cell, and the tallest
        // figure fits the board's height less a fixed reserve.
        val HP_STRIP_RESERVE_DP = 46f
        // Prefers the player's figure height; if it is missing, falls back to the first actor with
        // a positive height. It is 0 only when no actor has a figure height.
        val heroHeightPx = scene.actors.firstOrNull { it.isPlayer && it.figureHeight > 0 }
            ?.figureHeight ?: scene.actors.firstOrNull { it.figureHeight > 0 }?.figureHeight ?: 0
        val tallestFigure = scene.actors.filter { it.figureHeight > 0 }.maxOfOrNull { it.figureHeight } ?: 0
        // For example, a 108 dp cell and a 54 px hero give 2 dp per figure pixel.
        val scaleByWidth = if (heroHeightPx > 0) (wingCell.value) / heroHeightPx else 0f
        val reserve = HP_STRIP_RESERVE_DP
        // For example, a 260 dp board less the 46 dp reserve leaves 214 dp; with a 107 px tallest
        // figure that is 2 dp per pixel.
        val scaleByHeight = if (tallestFigure > 0) ((boardHeight.value - reserve) / tallestFigure) else 0f
        // Taking the smaller scale satisfies both width and height. A result of 0 means no usable
        // figure heights, and the stage height below then falls back to the cell size.
        val unitScale = if (scaleByWidth > 0 && scaleByHeight > 0) min(scaleByWidth, scaleByHeight) else 0f

        // Stage height: the tallest idle frame, scaled, plus a small margin.
        val maxFrameH = scene.actors.mapNotNull { it.animations["idle"]?.frameHeight }.maxOrNull() ?: 0
        // With no scale, idle frame heights cannot be converted, so the height comes from the wing
        // cell instead.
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
            // The two wing rows split the width in proportion to their cast counts.
            Row(
                Modifier.weight(left.toFloat()),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.Bottom,
            ) {
                scene.actors.filter { it.side == Side.LEFT }.forEach { actor ->
                    val pose = player.poses[actor.name] ?: Pose.IDLE
                    // On the left wing, the player's figure also counts as having the turn when no
                    // actor is active.
                    val isTurn = player.activeActor == actor.name ||
                        (player.activeActor == null && actor.isPlayer)
                    ActorFigure(
                        actor = actor,
                        pose = pose,
                        isTurn = isTurn,
                        bubble = player.bubble?.takeIf { it.first == actor.name }?.second,
                        floating = player.floating?.takeIf { it.first == actor.name }?.second,
                        floatTint = floatColor(player.floating?.third),
                        modifier = Modifier.weight(1f),
                        actorWidth = if (actor.isPlayer) wingCell else wingCell * 0.88f,
                        burst = player.burst == actor.name,
                        dice = player.dice?.takeIf { it.first == actor.name }?.second,
                        diceTint = outcomeColor(player.dice?.third),
                        statusLabels = actor.statusIds.map { controller.statusLabel(it) },
                        unitScale = unitScale,
                        stageHeight = stageHeight,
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
                    // Right-wing actors are marked only when named as the active actor.
                    val isTurn = player.activeActor == actor.name
                    ActorFigure(
                        actor = actor,
                        pose = pose,
                        isTurn = isTurn,
                        bubble = player.bubble?.takeIf { it.first == actor.name }?.second,
                        floating = player.floating?.takeIf { it.first == actor.name }?.second,
                        floatTint = floatColor(player.floating?.third),
                        modifier = Modifier.weight(1f),
                        actorWidth = if (actor.tags.contains("boss")) wingCell else wingCell * 0.88f,
                        burst = player.burst == actor.name,
                        dice = player.dice?.takeIf { it.first == actor.name }?.second,
                        diceTint = outcomeColor(player.dice?.third),
                        statusLabels = actor.statusIds.map { controller.statusLabel(it) },
                        unitScale = unitScale,
                        stageHeight = stageHeight,
                    )
                }
            }
        }

        // Banner and caption drawn on top of the stage.
        player.banner?.let { BannerView(it, Modifier.align(Alignment.Center)) }

        // Caption of the current cue.
        player.caption?.let { cue ->
            val text = captionText(cue)
            // The top padding places the caption below the location label at the top of the board.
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
