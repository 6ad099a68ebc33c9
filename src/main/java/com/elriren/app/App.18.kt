package com.elriren.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.CheckGlyph
import com.elriren.app.ui.D20Glyph
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.OrnamentDivider
import com.elriren.engine.CheckOutcome
import com.elriren.engine.Ladder

/**
 * Draws the 16dp icon for one log line. Each LogLine case picks its own shape and theme colour,
 * and Text emits nothing, so it takes up no space.
 */
@Composable
private fun EventGlyph(line: LogLine) {
    val c = ElrirenTheme.colors
    val mod = Modifier.size(16.dp)
    when (line) {
        is LogLine.Dice -> {
            // Only the two extreme outcomes get their own tint; every other outcome uses bone.
            val tint = when (line.outcome) {
                CheckOutcome.CRITICAL_EXPLOIT -> c.verdigris
                CheckOutcome.CATASTROPHE -> c.blood
                else -> c.bone
            }
            D20Glyph(mod, tint, filled = true)
        }
        is LogLine.Wounded -> Canvas(mod) {
            val w = size.width; val h = size.height
            // WOUND draws a filled blood drop; any other ladder draws an ember zigzag.
            if (line.ladder == Ladder.WOUND) {
                val path = Path().apply {
                    moveTo(w / 2f, 0f)
                    // The two cubics mirror each other across x = w/2 (w vs 0, 0.85w vs 0.15w), so
                    // the point sits at the top centre and the round end at the bottom.
                    cubicTo(w, h * 0.55f, w * 0.85f, h, w / 2f, h)
                    cubicTo(w * 0.15f, h, 0f, h * 0.55f, w / 2f, 0f); close()
                }
                drawPath(path, c.blood)
            } else {
                drawLine(c.ember, Offset(w * 0.2f, h * 0.15f), Offset(w * 0.6f, h * 0.5f), strokeWidth = 2.dp.toPx())
                drawLine(c.ember, Offset(w * 0.6f, h * 0.5f), Offset(w * 0.35f, h * 0.85f), strokeWidth = 2.dp.toPx())
            }
        }
        is LogLine.StatusLine -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f
            // The radius is min/2.4, so in a 16dp box r ≈ 6.67dp. Half the 1.5dp stroke adds
            // 0.75dp, giving about 7.42dp, which stays inside the 8dp half-size.
            val r = size.minDimension / 2.4f
            drawCircle(c.ember, radius = r, center = Offset(cx, cy), style = Stroke(width = 1.5.dp.toPx()))
        }
        is LogLine.Skipped -> Canvas(mod) {
            val w = size.width; val h = size.height
            // The 2f insets are raw pixels, not dp, so the margin shrinks on denser screens.
            drawLine(c.boneDim, Offset(w * 0.35f, 2f), Offset(w * 0.35f, h - 2f), strokeWidth = 2.dp.toPx())
            drawLine(c.boneDim, Offset(w * 0.65f, 2f), Offset(w * 0.65f, h - 2f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Gauges -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawLine(c.gold, Offset(1f, h * 0.32f), Offset(w - 1f, h * 0.32f), strokeWidth = 2.dp.toPx())
            drawLine(c.blood, Offset(1f, h * 0.68f), Offset(w - 1f, h * 0.68f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Announce -> D20Glyph(mod, c.boneDim)
        is LogLine.SpecialMove -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawPath(Path().apply {
                moveTo(w * 0.55f, 0f); lineTo(w * 0.2f, h * 0.55f); lineTo(w * 0.5f, h * 0.55f)
                lineTo(w * 0.4f, h); lineTo(w * 0.85f, h * 0.4f); lineTo(w * 0.55f, h * 0.4f); close()
            }, c.blood)
        }
        is LogLine.LootItem -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f; val r = size.minDimension / 2.6f
            drawCircle(c.goldInk, radius = r, center = Offset(cx, cy), style = Stroke(width = 1.dp.toPx()))
        }
        is LogLine.Loot -> Canvas(mod) {
            val cx = size.width / 2f; val cy = size.height / 2f
            drawCircle(c.gold, radius = size.minDimension / 2.6f, center = Offset(cx, cy))
            drawCircle(c.goldInk, radius = size.minDimension / 2.6f, center = Offset(cx, cy), style = Stroke(1.dp.toPx()))
        }
        is LogLine.Downed -> Canvas(mod) {
            val w = size.width; val h = size.height; val p = 2.dp.toPx()
            drawLine(c.blood, Offset(2f, 2f), Offset(w - 2f, h - 2f), strokeWidth = p)
            drawLine(c.blood, Offset(w - 2f, 2f), Offset(2f, h - 2f), strokeWidth = p)
        }
        is LogLine.Xp -> Canvas(mod) {
            // r is half the box, so the four star tips touch the edges. The inner corners at 0.25r
            // make the points narrow.
            val cx = size.width / 2f; val cy = size.height / 2f; val r = size.minDimension / 2f
            val star = Path().apply {
                moveTo(cx, cy - r); lineTo(cx + r * 0.25f, cy - r * 0.25f); lineTo(cx + r, cy)
                lineTo(cx + r * 0.25f, cy + r * 0.25f); lineTo(cx, cy + r)
                lineTo(cx - r * 0.25f, cy + r * 0.25f); lineTo(cx - r, cy)
                lineTo(cx - r * 0.25f, cy - r * 0.25f); close()
            }
            drawPath(star, c.gold)
        }
        is LogLine.TitleLine -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawPath(Path().apply { moveTo(0f, 0f); lineTo(w, 0f); lineTo(w, h); lineTo(w / 2f, h * 0.7f); lineTo(0f, h); close() }, c.gold)
        }
        is LogLine.Auto -> CheckGlyph(mod)
        is LogLine.VerbLine -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawLine(c.bone, Offset(w * 0.15f, h * 0.5f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
            drawLine(c.bone, Offset(w * 0.6f, h * 0.25f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
            drawLine(c.bone, Offset(w * 0.6f, h * 0.75f), Offset(w * 0.85f, h * 0.5f), strokeWidth = 1.5.dp.toPx())
        }
        is LogLine.CombatEnd -> OrnamentDivider(modifier = Modifier.width(16.dp))
        is LogLine.LevelApplied -> Canvas(mod) {
            val w = size.width; val h = size.height
            drawLine(c.gold, Offset(2f, h * 0.7f), Offset(w / 2f, h * 0.2f), strokeWidth = 2.dp.toPx())
            drawLine(c.gold, Offset(w / 2f, h * 0.2f), Offset(w - 2f, h * 0.7f), strokeWidth = 2.dp.toPx())
        }
        is LogLine.Text -> Unit
    }
}
