package com.elriren.app.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elriren.stage.Actor
import com.elriren.stage.Pose
import com.elriren.stage.Side
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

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
    val ko = pose == Pose.KO || actor.woundRank >= 3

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
