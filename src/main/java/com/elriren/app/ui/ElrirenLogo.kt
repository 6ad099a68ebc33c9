package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

// Fraction of an edge cut away at the chipped corner.
private const val CHIP = 0.34f

// Index of the hexagon vertex that gets chipped.
private const val CHIP_AT = 1

// Rim stroke width relative to the hexagon radius.
private const val STROKE_RATIO = 0.0918f

// Vertices of a pointy-top hexagon, starting at the top and going clockwise.
private fun hexPoints(cx: Float, cy: Float, r: Float): List<Offset> = List(6) { i ->
    val a = (-90.0 + 60.0 * i) * PI / 180.0
    // Screen y grows downward, so -90° is the top and rising angles run clockwise.
    Offset(cx + cos(a).toFloat() * r, cy + sin(a).toFloat() * r)
}

private fun lerp(a: Offset, b: Offset, t: Float) =
    Offset(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t)

/**
 * The Elriren brand mark: a pointy-top hexagon with one chipped corner,
 * a leather fill, a gold gradient rim, and a "1" glyph drawn on top.
 * The glyph path is parsed once and cached via [remember].
 */
@Composable
fun ElrirenMark(
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    color: Color = ElrirenTheme.colors.ember,
) {
    val c = ElrirenTheme.colors
    val onePath = remember {
        PathParser()
            .parsePathString(BRAND_ONE_PATH)
            .toPath()
    }
    Canvas(modifier.size(size)) {
        // The shorter side keeps the hexagon inside a non-square canvas.
        val side = min(this.size.width, this.size.height)
        val cx = this.size.width / 2f
        val cy = this.size.height / 2f
        // The rim stroke is centred on the outline, so half its width (r * 0.0459) lies beyond r.
        // The 0.955 factor leaves room for it.
        val r = side / 2f * 0.955f
        val sw = r * STROKE_RATIO

        val h = hexPoints(cx, cy, r)

        // Hexagon outline; the chipped vertex is replaced by two points cut
        // back along its neighbouring edges.
        val outline = Path()
        // This flag makes the first emitted point a moveTo even when the chipped vertex is first
        // and yields two points. The outline then has 7 points.
        var started = false
        for (i in 0 until 6) {
            val pts = if (i == CHIP_AT) {
                listOf(
                    lerp(h[i], h[(i + 5) % 6], CHIP),  // toward the previous vertex
                    lerp(h[i], h[(i + 1) % 6], CHIP),  // toward the next vertex
                )
            } else {
                listOf(h[i])
            }
            for (p in pts) {
                if (!started) {
                    outline.moveTo(p.x, p.y)
                    started = true
                } else {
                    outline.lineTo(p.x, p.y)
                }
            }
        }
        outline.close()

        // Vertices 0, 2 and 4 are all unchipped while CHIP_AT is 1. Chipping an even vertex would
        // make this triangle poke past the cut edge.
        val face = Path().apply {
            moveTo(h[0].x, h[0].y)
            lineTo(h[2].x, h[2].y)
            lineTo(h[4].x, h[4].y)
            close()
        }

        // Leather fill (light top -> darker bottom) + soft inner face.
        drawPath(
            outline,
            brush = Brush.linearGradient(
                colors = listOf(c.leatherLight, c.leather),
                start = Offset(cx, cy - r),
                end = Offset(cx, cy + r),
            ),
        )
        drawPath(face, color = c.leatherLight.copy(alpha = 0.55f))

        // Divider lines from the center to vertices 1, 3 and 5.
        val div = c.gold.copy(alpha = 0.30f)
        for (i in listOf(1, 3, 5)) {
            // The line to the chipped vertex stops short of the cut corner.
            val end = if (i == 1) lerp(h[i], Offset(cx, cy), CHIP) else h[i]
            drawLine(
                div,
                Offset(cx, cy),
                end,
                strokeWidth = sw * 0.55f,
                cap = StrokeCap.Round,
            )
        }

        // Outline of the inner triangular face.
        drawPath(face, c.gold.copy(alpha = 0.50f), style = Stroke(width = sw * 0.55f))

        // Gold diagonal-gradient rim.
        drawPath(
            outline,
            brush = Brush.linearGradient(
                colors = listOf(c.goldHi, c.gold, c.goldDim),
                start = Offset(cx - r, cy - r),
                end = Offset(cx + r, cy + r),
            ),
            style = Stroke(width = sw),
        )

        // The "1" glyph, defined in a 100-unit box and scaled to the hexagon.
        val k = r / 50f
        // Translate first, then scale about the origin, so the glyph's 100-unit box maps onto the
        // 2r square around the centre. For a 28 px canvas, r ≈ 13.37 and k ≈ 0.267.
        withTransform({
            translate(left = cx - r, top = cy - r)
            scale(scaleX = k, scaleY = k, pivot = Offset.Zero)
        }) {
            drawPath(onePath, color = color)
        }
    }
}

/** Mark followed by a text label. */
@Composable
fun ElrirenLogo(
    label: String,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    style: TextStyle = MaterialTheme.typography.titleLarge,
    color: Color = ElrirenTheme.colors.gold,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(size * 0.32f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the size is passed, so the mark keeps its own default glyph colour rather than the
        // label's.
        ElrirenMark(size = size)
        Text(text = label, color = color, style = style)
    }
}
