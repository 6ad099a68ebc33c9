package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import com.elriren.stage.Actor
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private fun breathOf(breath: State<Float>): Float =
    breath.value

private fun lungeOf(lunge: State<Float>): Float =
    lunge.value

private fun tiltOf(tilt: State<Float>): Float =
    tilt.value

private fun bobOf(bob: State<Float>): Float =
    bob.value

private fun GraphicsLayerScope.applyActorLayer(
    ko: Boolean,
    actor: Actor,
    dir: Float,
    lunge: State<Float>,
    bob: State<Float>,
    tilt: State<Float>,
    breath: State<Float>,
) {
    translationX = lungeOf(lunge)
    translationY = bobOf(bob)
    // A knocked-out figure without animations of its own tips over and fades.
    rotationZ = if (ko && actor.animations.isEmpty()) 80f * dir else tiltOf(tilt)
    // A knocked-out figure holds at full size, so breathing stops even when it keeps its own
    // animations.
    val breathScale = if (ko) 1f else breathOf(breath)
    scaleX = breathScale
    scaleY = breathScale
    alpha = if (ko && actor.animations.isEmpty()) 0.55f else 1f
    // Rotate and scale around the bottom centre of the figure.
    transformOrigin = TransformOrigin(0.5f, 1f)
}

@Composable
fun ImpactBurst(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val outer = size.minDimension * 0.5f
        // Eight spokes, alternating long and short.
        repeat(8) { i ->
            val angle = i * 45.0 * PI / 180.0
            val inner = outer * 0.35f
            // Even spokes at 0, 90, 180 and 270 degrees are long and diagonals short. On a 100 by
            // 60 canvas, outer is 30, spokes start at 10.5 and reach 28.5 or 19.5, staying inside
            // the canvas.
            val reach = outer * if (i % 2 == 0) 0.95f else 0.65f
            val dx = cos(angle).toFloat()
            val dy = sin(angle).toFloat()
            drawLine(
                color = color,
                start = Offset(cx + dx * inner, cy + dy * inner),
                end = Offset(cx + dx * reach, cy + dy * reach),
                strokeWidth = size.minDimension * 0.045f,
            )
        }
    }
}
