package com.elriren.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/** Quadruped silhouette; a "rat-de-cave" tag adds an ember marker on the body. */
private fun DrawScope.drawQuadruped(tags: List<String>, fillColor: Color, strokeColor: Color, c: ElrirenColors) {
    val w = size.width
    val h = size.height
    // All stroke widths scale with width only, not height.
    val stroke = Stroke(width = w * 0.03f)

    val tail = Path().apply {
        moveTo(w * 0.28f, h * 0.68f)
        quadraticTo(w * 0.05f, h * 0.55f, w * 0.10f, h * 0.85f)
    }
    drawPath(tail, strokeColor, style = Stroke(width = w * 0.025f))
    // Tail and legs are drawn before the body so the oval's fill covers their upper ends; drawing
    // them later would leave lines across the body.
    for (x in listOf(0.34f, 0.44f, 0.60f, 0.70f)) {
        drawLine(strokeColor, Offset(w * x, h * 0.78f), Offset(w * (x - 0.02f), h * 0.94f), strokeWidth = w * 0.05f)
    }
    drawOval(fillColor, topLeft = Offset(w * 0.22f, h * 0.5f), size = Size(w * 0.56f, h * 0.36f))
    drawOval(strokeColor, topLeft = Offset(w * 0.22f, h * 0.5f), size = Size(w * 0.56f, h * 0.36f), style = stroke)
    val headC = Offset(w * 0.80f, h * 0.55f)
    val headR = w * 0.13f
    drawCircle(fillColor, headR, headC)
    drawCircle(strokeColor, headR, headC, style = stroke)
    drawCircle(fillColor, headR * 0.45f, Offset(headC.x - headR * 0.5f, headC.y - headR * 0.9f))
    drawCircle(strokeColor, headR * 0.45f, Offset(headC.x - headR * 0.5f, headC.y - headR * 0.9f), style = Stroke(width = w * 0.02f))
    drawCircle(strokeColor, w * 0.018f, Offset(headC.x + headR * 0.35f, headC.y - headR * 0.15f))
    // Whiskers reach headC.x + 1.6 * headR, so 0.80w + 0.208w = 1.008w, slightly past the right
    // edge of the drawing area.
    drawLine(strokeColor, Offset(headC.x + headR * 0.9f, headC.y + headR * 0.2f), Offset(headC.x + headR * 1.6f, headC.y), strokeWidth = w * 0.012f)
    drawLine(strokeColor, Offset(headC.x + headR * 0.9f, headC.y + headR * 0.3f), Offset(headC.x + headR * 1.6f, headC.y + headR * 0.5f), strokeWidth = w * 0.012f)
    // Drawn last so the ember marker stays above the body fill and outline.
    if ("rat-de-cave" in tags) {
        drawRect(c.ember, topLeft = Offset(w * 0.6f, h * 0.55f), size = Size(w * 0.06f, h * 0.2f))
    }
}
