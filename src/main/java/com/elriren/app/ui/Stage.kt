package com.elriren.app.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elriren.content.SkeletonTag
import com.elriren.stage.Actor
import com.elriren.stage.BackdropDef
import com.elriren.stage.Pose
import com.elriren.stage.Side
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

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

/**
 * ActorArt — renders an Actor's body. If [scale] is positive and the actor
 * has a sprite sheet for the given [pose] (or an idle one), it plays that
 * strip, mirrored when the actor stands on the right side. Otherwise it
 * falls back to the procedural [PaperPuppet] drawn at `size`.
 */
@Composable
fun ActorArt(
    actor: Actor,
    pose: Pose,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    /**
     * When > 0, the actor is drawn at the frame’s true pixel size × this
     * factor (units = dp) and is offset downward by its [Actor.baseline]
     * times the same factor.
     */
    scale: Float = 0f,
) {
    // Every other pose, including any added later, uses the idle strip.
    val poseKey = when (pose) {
        Pose.ATTACK -> "attack"
        Pose.HIT -> "hit"
        Pose.KO -> "ko"
        else -> "idle"
    }
    // Fall back to the idle strip when the pose has none.
    val sheet = actor.animations[poseKey] ?: actor.animations["idle"]
    // The default scale of 0 always takes the puppet path, even when a sprite strip exists. So
    // callers must pass a positive scale to get sprite art.
    if (sheet != null && scale > 0f) {
        // Frame pixels times scale become dp. A 64×48 frame at scale 2 fills 128×96 dp and shifts
        // down by baseline × 2.
        SpriteSheetView(
            animation = sheet,
            mirrored = actor.side == Side.RIGHT,
            modifier = modifier
                .size((sheet.frameWidth * scale).dp, (sheet.frameHeight * scale).dp)
                .offset(y = (actor.baseline * scale).dp),
        )
    } else {
        PaperPuppet(
            actor = actor,
            modifier = modifier,
            size = size,
        )
    }
}

/**
 * PaperPuppet — procedural body. Each actor carries a **skeleton tag**
 * (HUMANOID, QUADRUPED, FLYING) and the renderer draws the matching
 * silhouette.
 *
 * The fill comes from the active theme: monsters use the parchment shadow,
 * NPCs the dark parchment, everyone else plain parchment; the outline is ink.
 */
@Composable
fun PaperPuppet(
    actor: Actor,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
) {
    val colors = ElrirenTheme.colors
    // A monster is checked first, so a monster that is also tagged "npc" still gets the shadow
    // fill.
    val fill: Color = when {
        actor.isMonster -> colors.parchmentShadow
        actor.tags.contains("npc") -> colors.parchmentDark
        else -> colors.parchment
    }
    Canvas(modifier = modifier.size(size)) {
        // Actors on the left keep their drawn orientation; all others are
        // mirrored around the center.
        val flip = if (actor.side == Side.LEFT) 1f else -1f
        // Pivoting on the center mirrors the figure in place. Without it, scaleX = -1 would flip
        // it around x = 0 and off the canvas.
        scale(scaleX = flip, scaleY = 1f, pivot = Offset(center.x, center.y)) {
            when (actor.skeleton) {
                SkeletonTag.HUMANOID -> drawHumanoid(actor.tags, fill, colors.ink, colors)
                SkeletonTag.QUADRUPED -> drawQuadruped(actor.tags, fill, colors.ink, colors)
                SkeletonTag.FLYING -> drawFlying(actor.tags, fill, colors.ink, colors)
            }
        }
    }
}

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

/**
 * A single actor on the stage: its art with a little name tag and optional status labels, a glow
 * under it when [highlighted], an impact [burst], a rolled [dieValue], a [floating] text above it
 * and a speech [bubble].
 *
 * Figures are **reactive to state**: they breathe gently when idle, lunge toward the foe when
 * attacking, recoil and flash when struck, tilt over when knocked out — so the battle
 * visibly responds to what's happening mechanically.
 */
@Composable
fun ActorFigure(
    actor: Actor,
    pose: Pose,
    highlighted: Boolean,
    bubble: String?,
    floating: String?,
    floatingColor: Color,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    burst: Boolean = false,
    dieValue: Int? = null,
    dieColor: Color = Color.Unspecified,
    statusLabels: List<String> = emptyList(),
    scale: Float = 0f,
    inset: Dp = size + 14.dp,
) {
    val c = ElrirenTheme.colors

    // idle breathing — small and constant
    val breath = rememberInfiniteTransition(label = "breath").animateFloat(
        initialValue = 1f,
        targetValue = 1.02f,
        animationSpec = infiniteRepeatable(tween(1600), RepeatMode.Reverse),
        label = "breath",
    )

    // +1 for a left-side actor, -1 otherwise
    val dir = if (actor.side == Side.LEFT) 1f else -1f

    // Offsets are in pixels. With dir, a left-side actor moves right on attack and left when hit,
    // and a right-side actor does the opposite. A damping ratio below 1 lets the spring overshoot,
    // which gives the lunge its snap.
    val lunge by animateFloatAsState(
        targetValue = when (pose) {
            Pose.ATTACK -> 26f * dir   // thrust toward the foe
            Pose.HIT -> -10f * dir     // recoil away
            else -> 0f
        },
        animationSpec = spring(dampingRatio = 0.45f),
        label = "lunge",
    )
    val tilt by animateFloatAsState(
        targetValue = when (pose) {
            Pose.ATTACK -> 8f * dir
            Pose.HIT -> -6f * dir
            // KO tilts the same way as an attack, but 80 degrees leaves the figure nearly on its
            // side.
            Pose.KO -> 80f * dir      // topples over
            else -> 0f
        },
        animationSpec = spring(dampingRatio = 0.6f),
        label = "tilt",
    )
    val bob by animateFloatAsState(
        targetValue = when (pose) {
            // Negative Y is up on screen, so talking or cheering lifts the figure by 8 pixels.
            Pose.TALK, Pose.CHEER -> -8f
            else -> 0f
        },
        animationSpec = spring(dampingRatio = 0.4f),
        label = "bob",
    )
    // A figure counts as knocked out from its pose or from a wound rank of 3 or more, so it stays
    // still even when the pose is not KO.
    val ko = pose == Pose.KO || actor.woundRank >= WOUND_RANK_DOWNED

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The figure area: the glow, the posed figure, and the die, floating text and bubble on top.
        Box(modifier = Modifier.height(inset), contentAlignment = Alignment.BottomCenter) {
            if (highlighted) {
                // a warm glow pooled at the figure's feet
                Canvas(Modifier.size(size)) {
                    drawOval(
                        brush = Brush.radialGradient(
                            listOf(c.ember.copy(alpha = 0.35f), Color.Transparent),
                            center = Offset(this.size.width / 2f, this.size.height * 0.92f),
                            radius = this.size.width * 0.6f,
                        ),
                        topLeft = Offset(-this.size.width * 0.1f, this.size.height * 0.7f),
                        size = Size(this.size.width * 1.2f, this.size.height * 0.45f),
                    )
                }
            }
            // Moves made in graphicsLayer leave layout alone, so lunges, tilts and bobs never
            // shift the name tag or the status row below.
            Box(
                modifier = Modifier.graphicsLayer {
                    translationX = lunge
                    translationY = bob
                    rotationZ = tilt
                    // Breathing is frozen while knocked out, so a toppled figure does not pulse.
                    val b = if (ko) 1f else breath.value
                    scaleX = b
                    scaleY = b
                },
                contentAlignment = Alignment.TopStart,
            ) {
                ActorArt(actor, pose, size = size, scale = scale)
                // a red flush over a stricken figure without painted animation frames
                if (pose == Pose.HIT && actor.animations.isEmpty()) {
                    Box(Modifier.size(size).background(c.blood.copy(alpha = 0.25f)))
                }
                if (burst) ImpactBurst(Modifier.size(size), c.ember)
            }
            if (dieValue != null) {
                Box(Modifier.padding(top = 2.dp), contentAlignment = Alignment.Center) {
                    D20Glyph(Modifier.size(30.dp), dieColor, true)
                    Text(
                        dieValue.toString(),
                        color = dieColor,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            if (floating != null) {
                Text(
                    floating,
                    modifier = Modifier.padding(top = 4.dp).graphicsLayer { translationY = -18f },
                    color = floatingColor,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            // At 1.6 times the figure size, the bubble is wider than the art it floats over.
            if (bubble != null) {
                Box(
                    Modifier
                        .padding(top = 2.dp)
                        .width(size * 1.6f)
                        .clip(CutCornerShape(3.dp))
                        .background(c.parchment)
                        .padding(6.dp),
                ) {
                    Text(
                        bubble,
                        color = c.ink,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
        // Each leading article is stripped at most once, in this order, and only in lower case.
        // For example, "la Goule" becomes "Goule", but "La Goule" is left as it is.
        Text(
            actor.name.removePrefix("le ").removePrefix("la ").removePrefix("les ").removePrefix("l'"),
            modifier = Modifier.padding(top = 2.dp).height(32.dp).fillMaxWidth(),
            style = MaterialTheme.typography.labelSmall,
            color = if (actor.isPlayer) c.ember else c.boneDim,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = MaterialTheme.typography.labelSmall.lineHeight,
            textAlign = TextAlign.Center,
        )
        // With no labels the row is skipped entirely, so the column ends up shorter than for
        // figures that have labels.
        if (statusLabels.isNotEmpty()) {
            Text(
                statusLabels.joinToString(" · "),
                modifier = Modifier.padding(top = 2.dp).width(size * 1.1f),
                style = MaterialTheme.typography.labelSmall,
                color = if (actor.woundRank > 0) c.blood else c.boneDim,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** A radiant starburst flash — the kind of graphical "impact" drawn on a strike. */
@Composable
fun ImpactBurst(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // On a 96-pixel canvas, r is about 40 pixels and the halo radius of 1.6r is about 65
        // pixels, so the halo reaches past half of the smaller side.
        val r = size.minDimension * 0.42f
        // a bright core with a warm halo behind it
        drawCircle(Brush.radialGradient(listOf(Color(0xFFFFF1C0), color.copy(alpha = 0.9f), Color.Transparent), Offset(cx, cy), r), radius = r, center = Offset(cx, cy))
        drawCircle(Brush.radialGradient(listOf(color.copy(alpha = 0.45f), Color.Transparent), Offset(cx, cy), r * 1.6f), radius = r * 1.6f, center = Offset(cx, cy))
        // eight starburst rays
        for (i in 0 until 8) {
            // Rays sit every 45 degrees, starting on the positive X axis. Every ray starts at
            // 0.45r; even rays end at 1.25r, while odd ones stop at 0.7r.
            val a = PI.toFloat() / 4f * i
            val p = if (i % 2 == 0) r * 1.25f else r * 0.7f
            drawLine(
                color = Color(0xFFFFE27A),
                start = Offset(cx + cos(a) * r * 0.45f, cy + sin(a) * r * 0.45f),
                end = Offset(cx + cos(a) * p, cy + sin(a) * p),
                strokeWidth = 2.5f,
                cap = androidx.compose.ui.graphics.StrokeCap.Round,
            )
        }
    }
}

private fun breathOf(breath: State<Float>): Float =
    breath.value

private fun lungeOf(lunge: State<Float>): Float =
    lunge.value

private fun tiltOf(tilt: State<Float>): Float =
    tilt.value

private fun bobOf(bob: State<Float>): Float =
    bob.value

private fun GraphicsLayerScope.applyActorLayer(
    ko: Boolean,
    actor: Actor,
    dir: Float,
    lunge: State<Float>,
    bob: State<Float>,
    tilt: State<Float>,
    breath: State<Float>,
) {
    translationX = lungeOf(lunge)
    translationY = bobOf(bob)
    // A knocked-out figure without animations of its own tips over and fades.
    rotationZ = if (ko && actor.animations.isEmpty()) 80f * dir else tiltOf(tilt)
    // A knocked-out figure holds at full size, so breathing stops even when it keeps its own
    // animations.
    val breathScale = if (ko) 1f else breathOf(breath)
    scaleX = breathScale
    scaleY = breathScale
    alpha = if (ko && actor.animations.isEmpty()) 0.55f else 1f
    // Rotate and scale around the bottom centre of the figure.
    transformOrigin = TransformOrigin(0.5f, 1f)
}

/** Draws a humanoid figure: legs, body, arms, head, and the extras that match its tags. */
private fun DrawScope.drawHumanoid(tags: List<String>, fill: Color, outline: Color, colors: ElrirenColors) {
    // Every coordinate is a fraction of the canvas, so the figure scales with it. Radii and line
    // widths follow the width only, so a non-square canvas stretches the layout but not the head.
    val w = size.width
    val h = size.height
    val stroke = Stroke(width = w * 0.03f)

    // ---- Measures ----
    val isBoss = tags.contains("boss")
    val isDwarf = tags.contains("dwarf")
    // On a 100-wide canvas the head radius is 15 for a boss and 14 otherwise.
    val headR = w * (if (isBoss) 0.15f else 0.14f)
    val headC = Offset(w * 0.5f, h * (if (isDwarf) 0.28f else 0.22f))
    // The body starts inside the head circle so no gap shows at the neck. With w = h = 100 and no
    // tags this is 22 + 14 × 0.9 = 34.6.
    val bodyTop = headC.y + headR * 0.9f
    val bodyBottom = h * (if (isDwarf) 0.74f else 0.72f)
    // This is half the body's bottom width; the top edge uses 0.8 of it to form the trapezoid,
    // e.g. 17 at the bottom and 13.6 at the top for w = 100.
    val bodyHalf = w * (if (isBoss) 0.22f else 0.17f)

    // Cloak for the brigand and bosses, drawn first so it sits behind the body.
    if (tags.contains("brigand-du-dimanche") || isBoss) {
        val cloak = Path().apply {
            moveTo(w * 0.5f, bodyTop)
            lineTo(w * 0.12f, h * 0.80f)
            lineTo(w * 0.88f, h * 0.80f)
            close()
        }
        drawPath(cloak, colors.bindingRed)
        drawPath(cloak, outline, style = stroke)
    }

    // ---- Legs ----
    drawLine(outline, Offset(w * 0.42f, bodyBottom), Offset(w * 0.36f, h * 0.95f), w * 0.07f)
    // The legs are drawn before the body so the body covers their upper ends.
    drawLine(outline, Offset(w * 0.58f, bodyBottom), Offset(w * 0.64f, h * 0.95f), w * 0.07f)

    // ---- Trapezoid body ----
    val body = Path().apply {
        moveTo(w * 0.5f - bodyHalf * 0.8f, bodyTop)
        lineTo(w * 0.5f + bodyHalf * 0.8f, bodyTop)
        lineTo(w * 0.5f + bodyHalf, bodyBottom)
        lineTo(w * 0.5f - bodyHalf, bodyBottom)
        close()
    }
    drawPath(body, fill)
    drawPath(body, outline, style = stroke)

    // Anselme: a bone-coloured rectangle over the body.
    if (tags.contains("anselme")) {
        drawRect(
            colors.bone,
            Offset(w * 0.5f - bodyHalf * 0.6f, bodyTop + (bodyBottom - bodyTop) * 0.35f),
            Size(bodyHalf * 1.2f, (bodyBottom - bodyTop) * 0.6f),
        )
    }

    // ---- Arms ----
    drawLine(outline, Offset(w * 0.5f - bodyHalf * 0.8f, bodyTop + h * 0.04f), Offset(w * 0.22f, h * 0.55f), w * 0.06f)
    // The arms start at the trapezoid's top corners, so they follow bodyHalf. The left arm ends at
    // (0.22w, 0.55h), where every prop below is anchored.
    drawLine(outline, Offset(w * 0.5f + bodyHalf * 0.8f, bodyTop + h * 0.04f), Offset(w * 0.78f, h * 0.52f), w * 0.06f)

    // ---- Head + eye ----
    drawCircle(fill, headR, headC)
    drawCircle(outline, headR, headC, style = stroke)
    drawCircle(outline, w * 0.02f, Offset(headC.x + headR * 0.45f, headC.y - headR * 0.1f)) // single eye

    if (isDwarf) {
        // Beard: a triangle of parchment under the chin.
        val beard = Path().apply {
            moveTo(headC.x - headR * 0.9f, headC.y + headR * 0.2f)
            lineTo(headC.x + headR * 0.9f, headC.y + headR * 0.2f)
            // The tip sits 2.2 radii below the head centre, past the chin, so the beard overlaps
            // the top of the body.
            lineTo(headC.x, headC.y + headR * 2.2f)
            close()
        }
        drawPath(beard, colors.parchmentShadow)
    }

    if (tags.contains("brigand-du-dimanche")) {
        // A slanted stripe across the lower face.
        drawLine(outline, Offset(headC.x - headR * 0.7f, headC.y + headR * 0.45f), Offset(headC.x + headR * 0.7f, headC.y + headR * 0.3f), w * 0.04f)
    }

    if (tags.contains("gobelin-stagiaire")) {
        // Pointed ears: two small scalene triangles on either side of the head.
        val earL = Path().apply { moveTo(headC.x - headR, headC.y); lineTo(headC.x - headR * 2.1f, headC.y - headR * 0.6f); lineTo(headC.x - headR * 0.8f, headC.y - headR * 0.6f); close() }
        // Both inner corners lie on the head circle (0.8² + 0.6² = 1), so the ear meets the head
        // with no gap.
        drawPath(earL, fill)
        val earR = Path().apply { moveTo(headC.x + headR, headC.y); lineTo(headC.x + headR * 2.1f, headC.y - headR * 0.6f); lineTo(headC.x + headR * 0.8f, headC.y - headR * 0.6f); close() }
        drawPath(earR, fill)
    }

    // ---- Headgear, first matching tag wins ----
    if (tags.contains("mage")) {
        // The else-if order means "mage" beats "thief", "barbarian", "grimbert" and "grattepin"
        // when a figure has several of these tags.
        val hat = Path().apply {
            moveTo(headC.x - headR * 1.3f, headC.y - headR * 0.6f)
            lineTo(headC.x + headR * 1.3f, headC.y - headR * 0.6f)
            lineTo(headC.x + headR * 0.3f, headC.y - headR * 2.6f)
            close()
        }
        drawPath(hat, colors.arcane)
        drawPath(hat, outline, style = stroke)
    } else if (tags.contains("thief")) {
        // Angles run clockwise from the positive x axis, so a 180° start and 180° sweep fill the
        // upper half-disc.
        drawArc(
            colors.inkSoft,
            startAngle = 180f, sweepAngle = 180f, useCenter = true,
            topLeft = Offset(headC.x - headR * 1.15f, headC.y - headR * 1.15f),
            size = Size(headR * 2.3f, headR * 2.3f),
        ) // hood
    } else if (tags.contains("barbarian")) {
        drawRect(colors.bindingRed, Offset(headC.x - headR, headC.y - headR * 0.55f), Size(headR * 2f, headR * 0.3f)) // headband
    } else if (tags.contains("grimbert")) {
        drawRect(colors.inkSoft, Offset(headC.x - headR * 0.9f, headC.y - headR * 2.0f), Size(headR * 1.8f, headR * 1.1f)) // top hat (barely)
    } else if (tags.contains("grattepin")) {
        drawArc(colors.bone, startAngle = 180f, sweepAngle = 180f, useCenter = true, topLeft = Offset(headC.x - headR * 1.2f, headC.y - headR * 1.2f), size = Size(headR * 2.4f, headR * 2.4f)) // bald dome
    }

    // ---- Prop (left arm) ----
    if (tags.contains("barbarian")) { // axe: wooden handle and stone blade
        // Props follow their own order, so a figure tagged both "barbarian" and "mage" wears the
        // hat but holds the axe.
        drawLine(colors.plankLight, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.14f, h * 0.18f), w * 0.04f) // handle
        // The blade starts at the handle's top end (0.14w, 0.18h), so the two must move together.
        val blade = Path().apply { moveTo(w * 0.14f, h * 0.18f); lineTo(w * 0.02f, h * 0.24f); lineTo(w * 0.08f, h * 0.36f); lineTo(w * 0.20f, h * 0.30f); close() }
        drawPath(blade, colors.stone)
    } else if (tags.contains("mage")) {
        drawLine(colors.plankLight, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.20f, h * 0.10f), w * 0.035f) // staff
        drawCircle(colors.arcane, w * 0.05f, Offset(w * 0.20f, h * 0.10f)) // gem
    } else if (tags.contains("thief")) {
        drawLine(colors.stone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.10f, h * 0.42f), w * 0.035f) // dagger
    } else if (tags.contains("grimbert")) {
        drawLine(colors.bone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.12f, h * 0.36f), w * 0.02f) // pen
    } else if (tags.contains("anselme")) {
        drawRect(colors.plankLight, Offset(w * 0.12f, h * 0.50f), Size(w * 0.14f, w * 0.14f)) // box
    } else if (tags.contains("gobelin-stagiaire")) {
        drawRect(colors.bone, Offset(w * 0.10f, h * 0.48f), Size(w * 0.16f, w * 0.20f)) // file
        drawRect(outline, Offset(w * 0.10f, h * 0.48f), Size(w * 0.16f, w * 0.20f), style = Stroke(width = w * 0.015f))
    } else if (tags.contains("brigand-du-dimanche")) {
        drawLine(colors.stone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.02f, h * 0.30f), w * 0.03f) // short sword
    }
}
