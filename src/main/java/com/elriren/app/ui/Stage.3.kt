package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elriren.content.SkeletonTag
import com.elriren.stage.Actor
import com.elriren.stage.Pose
import com.elriren.stage.Side

/**
 * ActorArt — renders an Actor's body. If [scale] is positive and the actor
 * has a sprite sheet for the given [pose] (or an idle one), it plays that
 * strip, mirrored when the actor stands on the right side. Otherwise it
 * falls back to the procedural [PaperPuppet] drawn at `size`.
 */
@Composable
fun ActorArt(
    actor: Actor,
    pose: Pose,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    /**
     * When > 0, the actor is drawn at the frame’s true pixel size × this
     * factor (units = dp) and is offset downward by its [Actor.baseline]
     * times the same factor.
     */
    scale: Float = 0f,
) {
    // Every other pose, including any added later, uses the idle strip.
    val poseKey = when (pose) {
        Pose.ATTACK -> "attack"
        Pose.HIT -> "hit"
        Pose.KO -> "ko"
        else -> "idle"
    }
    // Fall back to the idle strip when the pose has none.
    val sheet = actor.animations[poseKey] ?: actor.animations["idle"]
    // The default scale of 0 always takes the puppet path, even when a sprite strip exists. So
    // callers must pass a positive scale to get sprite art.
    if (sheet != null && scale > 0f) {
        // Frame pixels times scale become dp. A 64×48 frame at scale 2 fills 128×96 dp and shifts
        // down by baseline × 2.
        SpriteSheetView(
            strip = sheet,
            flipHorizontal = actor.side == Side.RIGHT,
            modifier = modifier
                .size((sheet.frameWidth * scale).dp, (sheet.frameHeight * scale).dp)
                .offset(y = (actor.baseline * scale).dp),
        )
    } else {
        PaperPuppet(
            actor = actor,
            modifier = modifier,
            size = size,
        )
    }
}

/**
 * PaperPuppet — procedural body. Each actor carries a **skeleton tag**
 * (HUMANOID, QUADRUPED, FLYING) and the renderer draws the matching
 * silhouette.
 *
 * The fill comes from the active theme: monsters use the parchment shadow,
 * NPCs the dark parchment, everyone else plain parchment; the outline is ink.
 */
@Composable
fun PaperPuppet(
    actor: Actor,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
) {
    val colors = ElrirenTheme.colors
    // A monster is checked first, so a monster that is also tagged "npc" still gets the shadow
    // fill.
    val fill: Color = when {
        actor.isMonster -> colors.parchmentShadow
        actor.tags.contains("npc") -> colors.parchmentDark
        else -> colors.parchment
    }
    Canvas(modifier = modifier.size(size)) {
        // Actors on the left keep their drawn orientation; all others are
        // mirrored around the center.
        val flipPlayer = if (actor.side == Side.LEFT) 1f else -1f
        // Pivoting on the center mirrors the figure in place. Without it, scaleX = -1 would flip
        // it around x = 0 and off the canvas.
        scale(scaleX = flipPlayer, scaleY = 1f, pivot = Offset(center.x, center.y)) {
            when (actor.skeleton) {
                SkeletonTag.HUMANOID -> drawHumanoid(actor.tags, fill, colors.ink, colors)
                SkeletonTag.QUADRUPED -> drawQuadruped(actor.tags, fill, colors.ink, colors)
                SkeletonTag.FLYING -> drawFlying(actor.tags, fill, colors.ink, colors)
            }
        }
    }
}
