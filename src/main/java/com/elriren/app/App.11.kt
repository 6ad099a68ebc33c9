package com.elriren.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenColors

// Draws a jittered parchment-style frame behind a stat box, using a
// seeded offset helper to place the outline points.
private fun DrawScope.drawStatBoxFrame(colors: ElrirenColors, seed: Int) {
    val path = Path()
    val j = 1.5.dp.toPx()
    val w = size.width
    val h = size.height

    // Create 8 slightly jittered points for a hand-drawn box
    val p1 = Offset(jitterOffset(seed, j, 0), jitterOffset(seed, j, 1))
    // Midpoints keep one coordinate exact, so only the other axis wobbles.
    val p2 = Offset(w / 2, jitterOffset(seed, j, 2))
    val p3 = Offset(jitterOffset(seed, j, 3) + w, jitterOffset(seed, j, 4))
    val p4 = Offset(jitterOffset(seed, j, 5) + w, h / 2)
    val p5 = Offset(jitterOffset(seed, j, 6) + w, h + jitterOffset(seed, j, 7))
    val p6 = Offset(w / 2, h + jitterOffset(seed, j, 8))
    val p7 = Offset(jitterOffset(seed, j, 9), h + jitterOffset(seed, j, 10))
    val p8 = Offset(jitterOffset(seed, j, 11), h / 2)

    path.moveTo(p1.x, p1.y)
    path.lineTo(p2.x, p2.y)
    path.lineTo(p3.x, p3.y)
    path.lineTo(p4.x, p4.y)
    path.lineTo(p5.x, p5.y)
    path.lineTo(p6.x, p6.y)
    path.lineTo(p7.x, p7.y)
    path.lineTo(p8.x, p8.y)
    path.close()

    // Fill with subtle shadow
    drawPath(path, color = colors.parchmentShadow.copy(alpha = 0.35f))

    // Outline with the rule color
    drawPath(
        path,
        color = colors.rule,
        style = Stroke(width = 1.2.dp.toPx())
    )
}

private fun jitterOffset(seed: Int, j: Float, i: Int): Float {
    // Generate a stable jitter scaled by j, based on seed and index
    val prime = 17
    // A negative seed, or seed * 31 overflowing Int, gives a negative remainder down to -6, so the
    // offset can reach -3 * j rather than staying within ±j.
    val hash = (seed * 31 + i * prime) % 7
    // Maps hash 0..6 to -1..1 in thirds: seed 0, i 2 gives 34 % 7 = 6, so +j; i 1 gives 17 % 7 =
    // 3, so 0.
    return ((hash - 3) / 3f) * j
}
