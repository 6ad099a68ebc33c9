package com.elriren.app.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elriren.stage.BackdropDef

import kotlin.math.ceil

/**
 * The title screen: the brand on top, the game's painted hall band below it when the window is tall
 * enough, and the menu at the bottom. When the window is too short for the band, the layout goes
 * compact and the band is replaced by empty space.
 *
 * Motion: the brand fades into place once, then after a short delay the menu fades up beneath it.
 */
@Composable
fun TitleScreen(
    /** The title's painting, or null to fall back to the default hall backdrop. */
    backdrop: BackdropDef?,
    title: String,
    tagline: String,
    /** Footer line under the menu; shown only when the layout isn't compact. */
    footer: String,
    newGame: String,
    /** The resume label, or null when there is nothing to resume — leaves [newGame] as the main choice. */
    resume: String?,
    join: String,
    licenses: String,
    voice: String,
    voiceOn: Boolean,
    onNewGame: () -> Unit,
    /** Only used when [resume] is non-null. */
    onResume: () -> Unit,
    onJoin: () -> Unit,
    onLicenses: () -> Unit,
    onVoice: () -> Unit,
) {
    // Two beats: the brand fades into place, then the menu fades up beneath it after a delay.
    var shown by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once, after the first composition, so both animations start from 0
    // and run to 1 instead of appearing already in place. Later recompositions never reset shown.
    LaunchedEffect(Unit) { shown = true }
    val marque by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(durationMillis = 800),
        label = "marque",
    )
    // The 350 ms delay plus 700 ms duration has the menu finish at 1050 ms, 250 ms after the
    // brand's 800 ms fade ends.
    val menu by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(durationMillis = 700, delayMillis = 350),
        label = "menu",
    )

    // maxHeight here is measured before safeDrawingPadding, so system bar insets count toward the
    // 460 dp threshold.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Only show the painted band when the window is tall enough for it.
        val roomy = maxHeight >= BAND_MIN_HEIGHT

        Column(
            modifier = Modifier.fillMaxSize().safeDrawingPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(if (roomy) 26.dp else 10.dp))
            Brand(title = title, tagline = tagline, compact = !roomy, reveal = marque)
            if (roomy) {
                // weight(1f) gives the band whatever height the brand and menu leave. HallBand may
                // then use less than that, because its height is capped at the scaled art.
                HallBand(backdrop = backdrop, reveal = marque, modifier = Modifier.fillMaxWidth().weight(1f))
            } else {
                // Filling the leftover height keeps the menu pinned to the bottom in compact mode.
                Spacer(Modifier.weight(1f))
            }
            TitleMenu(
                compact = !roomy,
                newGame = newGame,
                resume = resume,
                join = join,
                licenses = licenses,
                voice = voice,
                voiceOn = voiceOn,
                footer = footer,
                reveal = menu,
                onNewGame = onNewGame,
                onResume = onResume,
                onJoin = onJoin,
                onLicenses = onLicenses,
                onVoice = onVoice,
            )
        }
    }
}

/** The brand — the Elriren mark above the game name and tagline. It settles a few dp into place as it fades in. */
@Composable
private fun Brand(title: String, tagline: String, compact: Boolean, reveal: Float) {
    val c = ElrirenTheme.colors
    Column(
        modifier = Modifier.graphicsLayer {
            alpha = reveal
            // The offset is negative, so the brand starts 16 dp above its place and settles down.
            // At reveal 0.5 it sits 8 dp high.
            translationY = (1f - reveal) * -16.dp.toPx()
        },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The mark shrinks when the window is cramped so it doesn't crowd the menu out.
        ElrirenMark(size = if (compact) 44.dp else 68.dp)
        Spacer(Modifier.height(if (compact) 4.dp else 10.dp))
        Text(
            text = title.uppercase(),
            style = if (compact) MaterialTheme.typography.headlineLarge else MaterialTheme.typography.displaySmall,
            letterSpacing = 3.sp,
            color = c.gold,
        )
        Text(
            text = tagline,
            style = MaterialTheme.typography.bodyMedium,
            color = c.boneDim,
            fontStyle = FontStyle.Italic,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 2.dp),
        )
    }
}

/**
 * The painted band — the game's painting scaled by a whole factor to cover the window width, as tall as
 * the scaled art but no taller than the room it is given, with its top and bottom edges faded out.
 */
@Composable
private fun HallBand(backdrop: BackdropDef?, reveal: Float, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // Only the first layer sets the band's size, even when the backdrop has more layers.
        val layer = backdrop?.layers?.firstOrNull()
        val art = layer?.let { rememberBackdropLayer(it.asset) }
        val density = LocalDensity.current
        // Smallest whole scale at which the first layer covers the width (0 without art); the band is the
        // scaled art's height, capped at the available height.
        val sharpness = art?.let { ceil(with(density) { maxWidth.toPx() } / it.width).toInt().coerceAtLeast(1) } ?: 0
        // For example, a 1080 px wide window and 320×180 art give ceil(3.375) = 4, so the band is
        // 720 px tall, in dp, unless maxHeight is smaller. With no art, which means no backdrop or
        // no layers, the band takes all of maxHeight.
        val bandHeight = art?.let { minOf(with(density) { (it.height * sharpness).toDp() }, maxHeight) } ?: maxHeight
        Box(Modifier.fillMaxWidth().height(bandHeight), contentAlignment = Alignment.TopStart) {
            // This branch tests backdrop, not art. A backdrop with no layers still goes to
            // BackdropArt, with scale 0.
            if (backdrop != null) {
                BackdropArt(backdrop, Modifier.fillMaxSize().fadeVerticalEdges(0.16f), alpha = reveal, scale = sharpness)
            } else {
                // No painting: fall back to the shared guild backdrop, fading in with [reveal].
                PaintedBackdrop(listOf("guild"), Modifier.fillMaxSize().fadeVerticalEdges(0.16f).graphicsLayer { alpha = reveal })
            }
            // The glow is drawn after the painting, so it lights the art from above.
            CandleGlow(Modifier.fillMaxSize())
        }
    }
}

/** A warm pool of candlelight that slowly brightens and dims. */
@Composable
private fun CandleGlow(modifier: Modifier) {
    val c = ElrirenTheme.colors
    // The infinite transition runs for as long as the glow is composed. One bright-and-dim cycle
    // takes 4800 ms.
    val flicker = rememberInfiniteTransition(label = "chandelles")
    val strength by flicker.animateFloat(
        initialValue = 0.05f,
        targetValue = 0.12f,
        animationSpec = infiniteRepeatable(tween(2400, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "flamme",
    )
    Canvas(modifier) {
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(c.ember.copy(alpha = strength), Color.Transparent),
                center = Offset(size.width / 2f, size.height * 0.58f),
                radius = size.width * 0.55f,
            ),
        )
    }
}

/**
 * Fade the content's top and bottom edges to transparent, each over [fraction] of the height
 * (clamped to just under half).
 */
private fun Modifier.fadeVerticalEdges(fraction: Float): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // DstIn needs the offscreen layer set just above. Without it, the mask would also erase
        // whatever is drawn beneath this content.
        drawContent()
        // Capping at 0.49 keeps the stops in order, with f < 1 − f. At 0.16 on a 500 px band, the
        // top 80 px and the bottom 80 px fade.
        val f = fraction.coerceIn(0f, 0.49f)
        // DstIn keeps the drawn content only where the gradient is opaque, which scales the
        // content's alpha by the mask.
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent,
                f to Color.Black,
                1f - f to Color.Black,
                1f to Color.Transparent,
            ),
            blendMode = BlendMode.DstIn,
        )
    }

/** Below this height there's no room for the band, so the title goes compact instead. */
private val BAND_MIN_HEIGHT = 460.dp

/**
 * The menu over a leather gradient with a thin gold line on top. With something to resume, resume takes
 * the ember button and new game a plank; otherwise new game takes the ember button. [footer] is shown
 * only when the layout isn't compact.
 */
@Composable
private fun TitleMenu(
    compact: Boolean,
    newGame: String,
    resume: String?,
    join: String,
    licenses: String,
    voice: String,
    voiceOn: Boolean,
    footer: String,
    reveal: Float,
    onNewGame: () -> Unit,
    onResume: () -> Unit,
    onJoin: () -> Unit,
    onLicenses: () -> Unit,
    onVoice: () -> Unit,
) {
    val c = ElrirenTheme.colors
    // The gradient background and the gold line come before graphicsLayer in the chain, so they
    // show at full strength from the start. Only the buttons and text fade in with reveal.
    Column(
        // Transparent where the leather begins, so the painted hall still shows through at the top.
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color.Transparent, c.leather.copy(alpha = 0.75f), c.leather.copy(alpha = 0.94f)),
                ),
            )
            .drawBehind {
                drawLine(
                    c.goldDim.copy(alpha = 0.5f),
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(horizontal = 20.dp, vertical = if (compact) 10.dp else 16.dp)
            .graphicsLayer { alpha = reveal }, // after the brand: the eye meets the title first
        verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Exactly one ember button is shown, and it always carries the dot.
        if (resume != null) {
            EmberButton(resume, onResume, Modifier.fillMaxWidth(), showDot = true)
            PlankButton(newGame, onNewGame, Modifier.fillMaxWidth())
        } else {
            EmberButton(newGame, onNewGame, Modifier.fillMaxWidth(), showDot = true)
        }
        PlankButton(join, onJoin, Modifier.fillMaxWidth())
        PlankButton(licenses, onLicenses, Modifier.fillMaxWidth())
        // Voice toggle: the flame is lit while voice is on.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onVoice)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Flame(lit = voiceOn)
            Spacer(Modifier.width(10.dp))
            Text(voice, style = MaterialTheme.typography.bodyLarge, color = if (voiceOn) c.bone else c.boneDim)
        }
        if (!compact) {
            Text(
                footer,
                style = MaterialTheme.typography.labelSmall,
                color = c.goldDim,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
