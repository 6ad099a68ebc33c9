package com.elriren.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.elriren.stage.BackdropDef

import kotlin.math.min
import kotlin.math.roundToInt

private const val DRIFT_MILLIS = 26000
private val DRIFT = 7.dp

/**
 * Draws the layers of a [BackdropDef] stacked on top of each other and anchored
 * to the **bottom** of the canvas. Every layer is drawn at the size of the first
 * loaded layer: an integer multiple of it when [scale] > 0 (drawn with
 * `FilterQuality.None`), otherwise centre-cropped to cover the canvas (drawn
 * with `FilterQuality.Low`).
 *
 * [parallax] slowly drifts each layer sideways, by at most [DRIFT] and never
 * further than the art overflows the canvas, weighted by the layer's depth.
 * The tint wash is drawn over all layers.
 */
@Composable
fun BackdropArt(
    def: BackdropDef,
    modifier: Modifier = Modifier,
    parallax: Boolean = true,
    alpha: Float = 1f,
    /** Integer scale for every layer; 0 = the first loaded layer covers the
     *  canvas and the rest are drawn at its size. */
    scale: Int = 0
) {
    val layers = def.layers.map { layer -> layer to rememberBackdropLayer(layer.asset) }
    val tint = def.tint?.let { hexColor(it) }

    val loaded = layers.any { it.second != null }
    // Fades the backdrop in once any layer has loaded.
    val settle by animateFloatAsState(if (loaded) 1f else 0f, animationSpec = tween(600), label = "decor")

    val phase = rememberInfiniteTransition(label = "decor")
    val drift by phase.animateFloat(
        initialValue = -1f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(DRIFT_MILLIS, easing = LinearEasing), RepeatMode.Reverse),
        label = "derive"
    )

    Canvas(modifier) {
        // Nothing is drawn until some layer loads; if an earlier layer in the list loads later, it
        // becomes the anchor and every layer's size changes.
        val anchor = layers.firstNotNullOfOrNull { it.second } ?: return@Canvas
        // Cover scale takes the larger ratio so both sides fill the canvas: a 320x180 layer on a
        // 1080x1920 canvas gives k = 1920/180 ≈ 10.67, so 3413x1920 with the sides cropped.
        val k = if (scale > 0) scale.toFloat()
                else maxOf(size.width / anchor.width, size.height / anchor.height)
        val w = (anchor.width * k).roundToInt()
        val h = (anchor.height * k).roundToInt()
        val ax = (size.width - w) / 2f
        // Negative when the art is taller than the canvas, so the top is cropped.
        val ay = size.height - h // bottom-anchored

        // Drift stays within the overflow on each side so no edge of the art shows; art no wider
        // than the canvas gives 0 and never drifts.
        val amp = min(DRIFT.toPx(), (w - size.width) / 2f).coerceAtLeast(0f)
        val mult = alpha * settle
        for ((layer, image) in layers) {
            if (image == null) continue
            val shift = if (parallax) drift * amp * layer.depth else 0f
            drawImage(
                image = image,
                srcOffset = IntOffset.Zero,
                srcSize = IntSize(image.width, image.height),
                dstOffset = IntOffset((ax + shift).roundToInt(), ay.roundToInt()),
                dstSize = IntSize(w, h),
                alpha = mult,
                filterQuality = if (scale > 0) FilterQuality.None else FilterQuality.Low
            )
        }
        if (tint != null && def.tintAlpha > 0f) {
            // The wash fades in with the layers and follows the same alpha.
            drawRect(tint.copy(alpha = def.tintAlpha * mult))
        }
    }
}

private fun hexColor(hex: String): Color? {
    val digits = hex.removePrefix("#")
    // Only six hex digits are accepted; any other length gives no tint, and the colour is opaque
    // until tintAlpha is applied.
    if (digits.length != 6) return null
    val v = digits.toLongOrNull(16) ?: return null
    return Color(((v shr 16) and 0xff).toInt(), ((v shr 8) and 0xff).toInt(), (v and 0xff).toInt())
}
