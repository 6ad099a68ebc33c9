package com.elriren.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Draws the flying creature on the stage: its wing, legs, body, head, comb, beak, eye and,
// when tagged berserk, a blood-ink streak across the head.
private fun DrawScope.drawFlying(
    tags: List<String>,
    fill: Color,
    stroke: Color,
    c: ElrirenColors,
) {
    val w = size.width
    val h = size.height
    val stk = Stroke(width = w * 0.03f)

    // Folded wing to the left
    val wing = Path().apply {
        moveTo(w * 0.45f, h * 0.55f)
        lineTo(w * 0.08f, h * 0.35f)
        lineTo(w * 0.30f, h * 0.68f)
        close()
    }
    // Wing and legs are drawn before the body so the oval covers where they join it.
    drawPath(wing, c.parchmentDark)
    drawPath(wing, stroke, style = stk)

    // Legs below the belly
    drawLine(stroke, Offset(w * 0.50f, h * 0.78f), Offset(w * 0.46f, h * 0.94f), w * 0.035f)
    drawLine(stroke, Offset(w * 0.58f, h * 0.78f), Offset(w * 0.60f, h * 0.94f), w * 0.035f)

    // Body
    drawOval(fill, topLeft = Offset(w * 0.30f, h * 0.42f), size = Size(w * 0.46f, h * 0.40f))
    drawOval(stroke, topLeft = Offset(w * 0.30f, h * 0.42f), size = Size(w * 0.46f, h * 0.40f), style = stk)

    // Head and comb
    val hc = Offset(w * 0.72f, h * 0.36f)
    // Radius follows width only, so the head stays a circle on a non-square canvas while its
    // centre still moves with height.
    val hr = w * 0.11f
    drawCircle(fill, center = hc, radius = hr)
    drawCircle(stroke, center = hc, radius = hr, style = stk)

    val comb = Path().apply {
        // Comb points are offsets from the head; with w = 100, hr = 11 and the tallest spike sits
        // 19.8 above the head centre.
        moveTo(hc.x - hr * 0.6f, hc.y - hr * 0.8f)
        lineTo(hc.x - hr * 0.2f, hc.y - hr * 1.8f)
        lineTo(hc.x + hr * 0.2f, hc.y - hr * 0.9f)
        lineTo(hc.x + hr * 0.6f, hc.y - hr * 1.7f)
        lineTo(hc.x + hr * 0.8f, hc.y - hr * 0.7f)
        close()
    }
    drawPath(comb, c.blood)

    val beak = Path().apply {
        moveTo(hc.x + hr * 0.9f, hc.y)
        lineTo(hc.x + hr * 1.7f, hc.y + hr * 0.2f)
        lineTo(hc.x + hr * 0.9f, hc.y + hr * 0.45f)
        close()
    }
    drawPath(beak, c.ember)

    drawCircle(stroke, radius = w * 0.02f, center = Offset(hc.x + hr * 0.35f, hc.y - hr * 0.2f))

    // Only this exact tag string adds the streak.
    if (tags.contains("poule-berserk")) {
        drawLine(
            c.bloodInk,
            Offset(hc.x - hr * 0.4f, hc.y - hr * 1.4f),
            Offset(hc.x + hr * 0.3f, hc.y - hr * 0.6f),
            strokeWidth = w * 0.02f,
        )
    }
}
