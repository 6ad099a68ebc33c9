package com.elriren.app.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Compose-drawn faceted D20. The success bloom and fumble crack are driven by the caller
 * through [glowIntensity] and [cracked].
 */
@Composable
fun D20Face(
    value: Int?,
    modifier: Modifier = Modifier,
    diameter: Dp = 220.dp,
    emberColor: Color = ElrirenTheme.colors.ember,
    glowIntensity: Float = 1f, // 0..1 — parent-driven success bloom
    cracked: Boolean = false,  // parent-driven fumble split
    textColor: Color = ElrirenTheme.colors.bone
) {
    // Theme palette read once per composition; the Canvas lambda captures it for every fill and
    // stroke below.
    val c = ElrirenTheme.colors
    Box(modifier = modifier.size(diameter), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val cx = w / 2f
            val cy = h / 2f
            // The radius is 40% of the width, so the hexagon stays inside the square box that
            // size(diameter) gives. The 60%-width bloom, however, reaches past it.
            val radius = w * 0.4f

            // Ground shadow
            drawOval(
                color = c.inkBlack.copy(alpha = 0.45f),
                topLeft = Offset(w * 0.20f, h * 0.84f),
                size = Size(w * 0.6f, h * 0.09f)
            )

            // Ember bloom behind the die
            if (glowIntensity > 0f) {
                // The bloom's alpha scales with glowIntensity. At 1f the centre alpha is 0.45, and
                // at 0.4f it is 0.18, fading to transparent at the edge.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(emberColor.copy(alpha = 0.45f * glowIntensity), Color.Transparent),
                        center = Offset(cx, cy), radius = w * 0.6f
                    ),
                    radius = w * 0.6f, center = Offset(cx, cy)
                )
            }

            // Hexagon (outer face) + inner triangle facets
            val hex = (0..5).map { i ->
                val a = (-90.0 + i * 60.0) * PI / 180.0
                // Starting at -90° puts hex[0] straight above the centre. Because screen y grows
                // downward, the vertices then run clockwise. For example, i = 1 gives -30°, which
                // is (cx + 0.866r, cy - 0.5r).
                Offset(cx + radius * cos(a).toFloat(), cy + radius * sin(a).toFloat())
            }
            val hexPath = Path().apply {
                moveTo(hex[0].x, hex[0].y)
                for (i in 1..5) lineTo(hex[i].x, hex[i].y)
                close()
            }
            // The vertical gradient runs from the hexagon's top vertex to its bottom vertex, going
            // from leatherLight to leather.
            drawPath(
                hexPath,
                brush = Brush.linearGradient(
                    listOf(c.leatherLight, c.leather),
                    start = Offset(cx, cy - radius), end = Offset(cx, cy + radius)
                )
            )
            // inner triangle (D20-style screen)
            val triPath = Path().apply {
                // The triangle joins alternate vertices: 0 is the top, 2 at 30° is the lower
                // right, and 4 at 150° is the lower left.
                moveTo(hex[0].x, hex[0].y)
                lineTo(hex[2].x, hex[2].y)
                lineTo(hex[4].x, hex[4].y)
                close()
            }
            drawPath(triPath, color = c.leatherLight.copy(alpha = 0.6f))
            // rune lines
            drawPath(hexPath, color = c.gold, style = Stroke(width = 2.5.dp.toPx()))
            drawPath(triPath, color = c.gold.copy(alpha = 0.7f), style = Stroke(width = 1.5.dp.toPx()))

            // The spokes run from the centre to vertices 1, 3 and 5, the ones the triangle skips.
            for (i in listOf(1, 3, 5)) {
                drawLine(c.gold.copy(alpha = 0.35f), Offset(cx, cy), hex[i], strokeWidth = 1.dp.toPx())
            }

            if (cracked) {
                // The crack runs from the top vertex down to the centre. The path is never closed
                // and is drawn only as a stroke, so it stays a jagged line.
                val zig = Path().apply {
                    moveTo(hex[0].x, hex[0].y)
                    lineTo(cx - radius * 0.12f, cy - radius * 0.45f)
                    lineTo(cx + radius * 0.1f, cy - radius * 0.25f)
                    lineTo(cx - radius * 0.06f, cy)
                }
                drawPath(zig, color = c.blood, style = Stroke(width = 2.dp.toPx()))
            }
        }

        // With a null value the die is drawn blank.
        if (value != null) {
            Text(
                text = "$value",
                color = textColor,
                style = MaterialTheme.typography.displayLarge
            )
        }
    }
}

/**
 * Shared tumble driver: cycles through a seeded value sequence then settles on [finalValue].
 * Rotation/scale are animated locally; color and crack come from the caller.
 */
@Composable
fun RollingD20(
    finalValue: Int,
    seedForSequence: Int,
    emberColor: Color,
    cracked: Boolean,
    modifier: Modifier = Modifier,
    diameter: Dp = 220.dp,
    onSettled: () -> Unit = {}
) {
    // The sequence holds eight values: seven derived ones, then finalValue last. With seed 5 and
    // final 17, i = 0 gives (35 + 0 + 51) % 20 + 1 = 7, and i = 1 gives 99 % 20 + 1 = 20.
    val sequence = remember(finalValue, seedForSequence) {
        (0..6).map { i -> ((seedForSequence * 7 + i * 13 + finalValue * 3) % 20) + 1 } + finalValue
    }
    // Both states are keyed on the sequence, so a new roll restarts the tumble from index 0 with
    // settled false.
    var index by remember(sequence) { mutableStateOf(0) }
    var settled by remember(sequence) { mutableStateOf(false) }

    val rotation by animateFloatAsState(
        targetValue = if (settled) 360f else 0f,
        animationSpec = tween(700), label = "d20-rotation"
    )
    val scale by animateFloatAsState(
        targetValue = if (settled) 1f else 0.85f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 1500f),
        label = "d20-scale"
    )

    // Setting settled at the start runs the 700 ms spin and the scale spring alongside the tumble.
    // The eight 90 ms steps show the last value at about 630 ms.
    LaunchedEffect(sequence) {
        settled = true
        for (i in sequence.indices) {
            index = i
            delay(90)
        }
        // This fires about 720 ms after the tumble starts. If the sequence changes first, the
        // effect is cancelled and this call is skipped.
        onSettled()
    }

    D20Face(
        value = sequence[index],
        modifier = modifier.graphicsLayer {
            rotationZ = rotation
            scaleX = scale
            scaleY = scale
        },
        diameter = diameter,
        emberColor = emberColor,
        glowIntensity = if (index == sequence.lastIndex) 1f else 0.4f,
        cracked = cracked && index == sequence.lastIndex
    )
}
