package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Paints the scene backdrop from the ambiance tags, flat-drawn:
 *  - tavern                → ceiling beam + stacked barrels
 *  - guild                 → rows of books on shelves
 *  - farmyard              → horizon glow + fence
 *  - cellar / underground  → stone arches + door frame
 *  - anything else         → sky only
 * Everything is drawn with Compose primitives — no bitmaps.
 */
@Composable
fun PaintedBackdrop(ambianceTags: List<String>, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    // Only the first tag selects scenery, and an empty list falls back to tavern scenery, while
    // ambianceSky still receives the full list.
    val tag = ambianceTags.firstOrNull() ?: "tavern"
    val (skyTop, skyBottom) = ambianceSky(ambianceTags)

    // The draw lambda is only rebuilt when the sky colors, theme colors or the ambiance tag change.
    val draw: DrawScope.() -> Unit = remember(skyTop, skyBottom, c, tag) {
        {
            // Size is read at draw time, so the remembered lambda stays valid across resizes
            // without keying on it.
            val w = size.width
            val h = size.height
            // Everything that stands on the ground is placed relative to this line at 78% of the
            // height.
            val floor = h * 0.78f

            // 1) Night sky gradient.
            drawRect(brush = Brush.verticalGradient(listOf(skyTop, skyBottom)))

            // 2) Faint ember glow high in the sky.
            val glow = Brush.radialGradient(
                listOf(c.ember.copy(alpha = 0.22f), Color.Transparent),
                center = Offset(w * 0.5f, h * 0.15f),
                radius = w * 0.7f,
            )
            // The circle radius equals the gradient radius, so the glow fades fully before the
            // circle edge and shows no hard rim.
            drawCircle(brush = glow, radius = w * 0.7f, center = Offset(w * 0.5f, h * 0.15f))

            // 3) Tag-specific scenery.
            when (tag) {
                "tavern" -> {
                    // Ceiling beam and barrels: two on the floor, one stacked on top.
                    drawRect(c.plankDark, Offset(0f, h * 0.08f), Size(w, 6.dp.toPx()))
                    listOf(w * 0.12f, w * 0.26f, w * 0.19f).forEachIndexed { i, cx ->
                        val cy = floor - (if (i < 2) 26 else 70).dp.toPx()
                        drawOval(
                            c.plankLight,
                            Offset(cx - 26.dp.toPx(), cy - 24.dp.toPx()),
                            Size(52.dp.toPx(), 48.dp.toPx()),
                        )
                        // The outline is drawn after the fill so it stays visible.
                        drawOval(
                            c.plankDark,
                            Offset(cx - 26.dp.toPx(), cy - 24.dp.toPx()),
                            Size(52.dp.toPx(), 48.dp.toPx()),
                            style = Stroke(width = 2.dp.toPx()),
                        )
                        // This horizontal line across the barrel's centre forms its hoop.
                        drawLine(
                            c.plankDark,
                            Offset(cx - 26.dp.toPx(), cy),
                            Offset(cx + 26.dp.toPx(), cy),
                            strokeWidth = 2.dp.toPx(),
                        )
                    }
                }
                "guild" -> {
                    // Rows of books on shelves.
                    repeat(3) { row ->
                        val shelfY = h * (0.18f + row * 0.16f)
                        drawRect(
                            c.plankDark,
                            Offset(w * 0.06f, shelfY),
                            Size(w * 0.36f, 4.dp.toPx()),
                        )
                        var bx = w * 0.08f
                        var i = 0
                        // The check runs on each book's left edge, so the last book can reach past
                        // 0.40 of the width.
                        while (bx < w * 0.40f) {
                            // Widths cycle through 10 to 18 dp and heights through 22 to 33 dp,
                            // giving an uneven row: i=0 is 10x22, i=1 is 17x27 and i=2 is 15x32.
                            val bw = (10 + (i * 7) % 9).dp.toPx()
                            val bh = (22 + (i * 5) % 12).dp.toPx()
                            // Every third book, starting with the first, uses the red binding.
                            val col = if (i % 3 == 0) c.bindingRed else c.binding
                            drawRect(col, Offset(bx, shelfY - bh), Size(bw, bh))
                            bx += bw + 2.dp.toPx()
                            i++
                        }
                    }
                }
                "farmyard" -> {
                    // Flat horizon, simple fence, no stone walls.
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(Color(0xFF5A4A2A), Color.Transparent),
                        ),
                        size = Size(w, h * 0.35f),
                    )
                    var fx = w * 0.05f
                    while (fx < w * 0.95f) {
                        drawRect(c.plankLight, Offset(fx, floor - 40.dp.toPx()), Size(5.dp.toPx(), 40.dp.toPx()))
                        fx += 28.dp.toPx()
                    }
                    drawRect(c.plankLight, Offset(w * 0.05f, floor - 30.dp.toPx()), Size(w * 0.9f, 4.dp.toPx()))
                    drawRect(c.plankLight, Offset(w * 0.05f, floor - 14.dp.toPx()), Size(w * 0.9f, 4.dp.toPx()))
                }
                "cellar", "underground" -> {
                    // Dark stone arches.
                    repeat(3) { i ->
                        val r = w * 0.14f
                        // Centres sit at 0.2, 0.5 and 0.8 of the width. With a radius of 0.14 of
                        // the width, this leaves a 0.02 width gap between neighbouring arches.
                        val cx = w * (0.2f + i * 0.3f)
                        drawArc(
                            color = c.stoneDark,
                            startAngle = 180f,
                            sweepAngle = 180f,
                            useCenter = false,
                            topLeft = Offset(cx - r, h * 0.12f),
                            size = Size(r * 2, r * 2),
                            style = Stroke(width = 6.dp.toPx()),
                        )
                    }
                    // Plank door frame.
                    drawRect(c.plankLight, Offset(w * 0.62f, h * 0.20f), Size(6.dp.toPx(), floor - h * 0.20f))
                    drawRect(c.plankLight, Offset(w * 0.88f, h * 0.20f), Size(6.dp.toPx(), floor - h * 0.20f))
                    drawRect(c.plankLight, Offset(w * 0.62f, h * 0.20f), Size(w * 0.26f, 6.dp.toPx()))
                }
                else -> { /* unknown — just leave the sky background */ }
            }

            // 4) Ground — gradient for depth.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(Color(0xFF1F160E), Color(0xFF0E0A06)),
                    startY = floor, endY = h,
                ),
                topLeft = Offset(0f, floor),
                size = Size(w, h - floor),
            )
            val groundLine = c.goldDim.copy(alpha = .5f)
            drawLine(groundLine, Offset(0f, floor), Offset(w, floor), strokeWidth = 1.dp.toPx())

            // 5) Vignette.
            val vig = Brush.radialGradient(
                listOf(Color.Transparent, Color.Black.copy(alpha = .5f)),
                center = Offset(w / 2f, h / 2f), radius = w * 0.8f,
            )
            // The vignette is drawn last so it darkens the scenery and the ground as well.
            drawRect(brush = vig)
        }
    }

    Canvas(modifier = modifier.fillMaxSize(), onDraw = draw)
}
