package com.elriren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import com.elriren.stage.SpriteAnimation
import com.elriren.stage.SpriteCatalog
import com.elriren.stage.SpriteDef

/** The part of a frame that holds the figure, clamped to the frame bounds. */
private fun SpriteDef.figureCrop(animation: SpriteAnimation): IntRect {
    // The baseline counts up from the bottom edge of the frame. For example, a 64-pixel frame with
    // baseline 4 and figure height 40 gives a top of 20 and a bottom of 60.
    val top = (animation.frameHeight - baseline - figureHeight).coerceIn(0, animation.frameHeight)
    // Capping at frameWidth - 1 keeps the crop at least one pixel wide.
    val left = figureLeft.coerceIn(0, animation.frameWidth - 1)
    // A non-positive figureWidth means the crop runs to the right edge of the frame.
    val right = if (figureWidth > 0) (figureWidth + left).coerceAtMost(animation.frameWidth) else animation.frameWidth
    return IntRect(left, top, right, (figureHeight + top).coerceAtMost(animation.frameHeight))
}

/** Width of the idle figure scaled so its figure height fills [height]; [height] itself when unknown. */
private fun SpriteDef.figureBoxWidth(height: Dp): Dp {
    val animation = animations["idle"] ?: return height
    // A zero figure height would divide by zero on the next line.
    if (figureHeight <= 0) return height
    // For example, 56.dp over a 28-pixel figure gives 2.dp per pixel, so a 20-pixel crop becomes
    // 40.dp.
    val perPixel = height / figureHeight
    return figureCrop(animation).width * perPixel
}

/**
 * Draws the cropped figure of [sprite] in [pose] (falling back to idle), scaled so the figure
 * is [height] tall. Without a usable animation or figure height, only reserves the height.
 */
@Composable
fun SpriteFigure(sprite: SpriteDef, height: Dp, modifier: Modifier = Modifier, pose: String = "idle", mirrored: Boolean = false) {
    val animation = sprite.animations[pose] ?: sprite.animations["idle"]
    // The Spacer still takes up the height, so the row keeps its size when there is nothing to
    // draw.
    if (animation == null || sprite.figureHeight <= 0) {
        Spacer(modifier.height(height))
        return
    }
    val crop = sprite.figureCrop(animation)
    val perPixel = height / sprite.figureHeight
    SpriteSheetView(animation, mirrored, modifier.size(crop.width * perPixel, crop.height * perPixel), crop)
}

/**
 * The rungs of a class's ladder, from [SpriteCatalog.ladder]. Rungs the character has reached
 * are solid, the rest ghosted, and the current rung is framed. A class with no rungs renders nothing.
 */
@Composable
fun ClassLadder(sprites: List<SpriteDef>, classId: String, level: Int = 1, height: Dp = 56.dp, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val rungs = SpriteCatalog(sprites).ladder(classId)
    if (rungs.isEmpty()) return
    // Takes the last rung in list order that the level reaches. A level below every rung falls
    // back to the first rung.
    val current = rungs.lastOrNull { it.minLevel <= level } ?: rungs.first()
    // Every case shares the widest figure's width.
    val caseWidth = rungs.maxOf { it.figureBoxWidth(height) }
    Row(modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
        rungs.forEach { rung ->
            val reached = rung.minLevel <= level
            val isCurrent = rung.id == current.id
            Column(
                Modifier
                    .background(if (isCurrent) c.parchmentShadow else c.parchmentDark, RoundedCornerShape(3.dp))
                    .border(if (isCurrent) 2.dp else 1.dp, if (isCurrent) c.gold else c.goldDim, RoundedCornerShape(3.dp))
                    .padding(horizontal = 2.dp, vertical = 3.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Bottom-centering puts all figures on a shared floor line in equal-width cases.
                Box(Modifier.width(caseWidth).height(height), contentAlignment = Alignment.BottomCenter) {
                    SpriteFigure(rung, height, modifier = Modifier.alpha(if (reached) 1f else 0.45f))
                }
                Text(rung.minLevel.toString(), style = MaterialTheme.typography.labelSmall, color = if (isCurrent) c.ink else c.inkSoft)
            }
        }
    }
}
