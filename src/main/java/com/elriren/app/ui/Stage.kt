package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.elriren.stage.BackdropDef

/**
 * Only the first ambiance tag picks the sky colours. An empty list gets the default pair.
 */
@Composable
fun Backdrop(
    ambianceTags: List<String>,
    backdrop: BackdropDef? = null,
    modifier: Modifier = Modifier
) {
    // Without layered art, fall back to the procedural painted backdrop.
    if (backdrop == null || backdrop.layers.isEmpty()) {
        PaintedBackdrop(ambianceTags, modifier)
        return
    }

    val c = ElrirenTheme.colors
    val (top, bottom) = ambianceSky(ambianceTags)

    // Drop cached layer sheets that this backdrop no longer uses.
    LaunchedEffect(backdrop.id) {
        // Keyed on the backdrop id, so pruning runs once per backdrop shown, not on every
        // recomposition. A changed layer list under the same id does not prune again.
        keepOnlyBackdropLayers(backdrop.layers.map { it.asset }.toSet())
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(top, bottom)))
    ) {
        BackdropArt(backdrop, Modifier.fillMaxSize())
        // Box stacks its children in order, so this canvas paints over the art layers.
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // A faint glow high on the skyline plus a light vignette so the art layers stay the focus.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(c.ember.copy(alpha = 0.16f), Color.Transparent),
                    center = Offset(w * 0.5f, h * 0.12f), radius = w * 0.7f
                ),
                radius = w * 0.7f,
                center = Offset(0.5f * w, h * 0.12f)
            )
            // The gradient clamps past its radius. On a screen 1000 wide, everything beyond 800
            // from the centre stays at 50% black.
            drawRect(
                Brush.radialGradient(
                    listOf(Color.Transparent, Color.Black.copy(alpha = 0.50f)),
                    center = Offset(w / 2f, h / 2f), radius = w * 0.8f
                )
            )
        }
    }
}

private const val WOUND_RANK_DOWNED = 3

/** First ambiance tag -> the top and bottom colours of the sky gradient. */
private fun ambianceSky(ambianceTags: List<String>): Pair<Color, Color> = when (ambianceTags.firstOrNull()) {
    "cellar" -> Color(0xFF17130F) to Color(0xFF0B0907)
    "tavern" -> Color(0xFF3A2414) to Color(0xFF1A100A)
    "underground" -> Color(0xFF17130F) to Color(0xFF0B0907)
    "farmyard" -> Color(0xFF2E2A16) to Color(0xFF17140B)
    else -> Color(0xFF241A12) to Color(0xFF120D08)
}
