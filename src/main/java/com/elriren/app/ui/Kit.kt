package com.elriren.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elriren.app.resources.Res
import com.elriren.app.resources.stat_banter
import com.elriren.app.resources.stat_brains
import com.elriren.app.resources.stat_courage
import com.elriren.app.resources.stat_dexterity
import com.elriren.app.resources.stat_muscles
import com.elriren.engine.Stat
import org.jetbrains.compose.resources.stringResource
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/** The main call to action: an ember plate with ink lettering; [showDot] lights a small ember before the text. */
@Composable
fun EmberButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, showDot: Boolean = false) {
    val c = ElrirenTheme.colors
    val shape = CutCornerShape(6.dp)
    Row(
        modifier
            .heightIn(min = 48.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(shape)
            .background(Brush.verticalGradient(listOf(c.ember, c.emberDeep)))
            .border(1.dp, c.goldHi, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showDot) {
            Box(Modifier.size(8.dp).background(c.goldHi, CircleShape))
            Spacer(Modifier.width(10.dp))
        }
        Text(text, color = c.ink, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
    }
}

/**
 * A wooden plank button. [selected] frames it in ember, [emphasized] sets larger lettering,
 * [quiet] drops the plank for a bare outline (for a secondary choice on parchment), [accent]
 * letters it in gold.
 */
@Composable
fun PlankButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    emphasized: Boolean = false,
    quiet: Boolean = false,
    accent: Boolean = false,
) {
    val c = ElrirenTheme.colors
    val shape = CutCornerShape(4.dp)
    Box(
        modifier
            .heightIn(min = 44.dp)
            .clip(shape)
            .then(if (quiet) Modifier else Modifier.background(Brush.verticalGradient(listOf(c.plankLight, c.plankDark))))
            .border(if (selected) 2.dp else 1.dp, if (selected) c.ember else if (accent) c.gold else c.goldDim, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (quiet) c.inkSoft else if (accent) c.goldHi else c.bone,
            style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * A sheet of parchment holding a column, [padding] dp inside its edge; [seed] picks the slightly
 * uneven cut of its corners. The paper is drawn outside the caller's [modifier], so a caller's
 * own drawBehind (ruled lines) lands on the paper, not under it.
 */
@Composable
fun ParchmentPanel(modifier: Modifier = Modifier, padding: Int = 14, seed: Int = 0, content: @Composable ColumnScope.() -> Unit) {
    val c = ElrirenTheme.colors
    Column(Modifier.drawBehind { drawParchment(c, seed) }.then(modifier).padding(padding.dp), content = content)
}

private fun DrawScope.drawParchment(c: ElrirenColors, seed: Int) {
    val rng = Random(seed)
    val jag = 5.dp.toPx()
    val w = size.width
    val h = size.height
    val sheet = Path().apply {
        moveTo(rng.nextFloat() * jag, rng.nextFloat() * jag)
        lineTo(w - rng.nextFloat() * jag, rng.nextFloat() * jag)
        lineTo(w - rng.nextFloat() * jag, h - rng.nextFloat() * jag)
        lineTo(rng.nextFloat() * jag, h - rng.nextFloat() * jag)
        close()
    }
    drawPath(sheet, Brush.verticalGradient(listOf(c.parchment, c.parchmentDark)))
    drawPath(sheet, c.parchmentShadow, style = Stroke(1.5.dp.toPx()))
}

/** A single-line field written on parchment, with its [label] above and [placeholder] while empty. */
@Composable
fun ParchmentTextField(value: String, onValueChange: (String) -> Unit, label: String, placeholder: String, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val style = MaterialTheme.typography.bodyLarge
    Column(modifier) {
        Text(label, color = c.inkSoft, style = MaterialTheme.typography.labelMedium)
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .background(c.parchmentDark, RoundedCornerShape(3.dp))
                .border(1.dp, c.rule, RoundedCornerShape(3.dp))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            textStyle = style.copy(color = c.ink),
            singleLine = true,
            cursorBrush = SolidColor(c.ink),
            decorationBox = { field ->
                Box {
                    if (value.isEmpty()) Text(placeholder, color = c.inkSoft.copy(alpha = 0.6f), style = style)
                    field()
                }
            },
        )
    }
}

/** A tavern sign across the column: the [text] in the display face, gold on a dark plank. */
@Composable
fun TavernSign(text: String, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val shape = CutCornerShape(8.dp)
    Box(
        modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(c.plankLight, c.plankDark)), shape)
            .border(2.dp, c.goldDim, shape)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = c.gold, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
    }
}

/** A rule with a gold diamond at its centre; [compact] makes it slimmer. */
@Composable
fun OrnamentDivider(modifier: Modifier = Modifier, compact: Boolean = false) {
    val c = ElrirenTheme.colors
    Canvas(modifier.fillMaxWidth().height(if (compact) 8.dp else 14.dp)) {
        val y = size.height / 2f
        val cx = size.width / 2f
        val d = size.height / 2f
        // The gap around the diamond never passes the centre, so a narrow divider is the diamond alone.
        val gap = minOf(d * 2f, cx)
        drawLine(c.rule, Offset(0f, y), Offset(cx - gap, y), 1.dp.toPx())
        drawLine(c.rule, Offset(cx + gap, y), Offset(size.width, y), 1.dp.toPx())
        drawPath(Path().apply { moveTo(cx, y - d); lineTo(cx + d, y); lineTo(cx, y + d); lineTo(cx - d, y); close() }, c.gold)
    }
}

/** A ruled frame headed by its [title], in [ruleColor], like a rule excerpt in a manual. */
@Composable
fun RuleBox(title: String, modifier: Modifier = Modifier, ruleColor: Color = ElrirenTheme.colors.rule, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.border(1.dp, ruleColor, RoundedCornerShape(2.dp)).padding(horizontal = 10.dp, vertical = 8.dp)) {
        Text(title, color = ruleColor, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(4.dp))
        content()
    }
}

/** A suggestion chip: a die and its threshold for a roll, a check for a sure success, the bare text otherwise. */
@Composable
fun ActionChip(text: String, kind: ChipKind, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier
            .clip(shape)
            .background(c.leather)
            .border(1.dp, if (kind is ChipKind.Plain) c.goldDim else c.gold, shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (kind) {
            is ChipKind.Auto -> CheckGlyph(Modifier.size(14.dp).padding(end = 2.dp))
            is ChipKind.Roll -> {
                D20Glyph(Modifier.size(16.dp), c.ember)
                Text(kind.threshold.toString(), Modifier.padding(start = 3.dp), color = c.ember, style = MaterialTheme.typography.labelMedium)
            }
            is ChipKind.Plain -> Unit
        }
        if (kind !is ChipKind.Plain) Spacer(Modifier.width(6.dp))
        Text(text, color = c.bone, style = MaterialTheme.typography.labelLarge)
    }
}

/** Text set as an inked rubber stamp: framed in [color] and tilted by [tilt] degrees. */
@Composable
fun StampText(text: String, color: Color, tilt: Float = -6f) {
    Text(
        text,
        Modifier.rotate(tilt).border(2.dp, color, RoundedCornerShape(3.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.titleLarge,
        letterSpacing = 2.sp,
    )
}

/** A candle flame: ember and gold when [lit], a grey outline when not. */
@Composable
fun Flame(lit: Boolean, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    Canvas(modifier.size(14.dp, 18.dp)) {
        val w = size.width
        val h = size.height
        val flame = Path().apply {
            moveTo(w / 2f, 0f)
            cubicTo(w * 0.95f, h * 0.45f, w * 0.9f, h, w / 2f, h)
            cubicTo(w * 0.1f, h, w * 0.05f, h * 0.45f, w / 2f, 0f)
            close()
        }
        if (lit) drawPath(flame, Brush.verticalGradient(listOf(c.goldHi, c.ember, c.emberDeep)))
        else drawPath(flame, c.stone, style = Stroke(1.5.dp.toPx()))
    }
}

/** A blood-red wax seal. */
@Composable
fun WaxSeal(modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    Canvas(modifier.size(26.dp)) {
        val r = size.minDimension / 2f
        drawCircle(c.bloodInk, r)
        drawCircle(c.blood.copy(alpha = 0.5f), r * 0.7f, style = Stroke(1.5.dp.toPx()))
    }
}

/** A small d20: a hexagon around its upward face; [filled] washes the die lightly in [color], so text over it stays legible. */
@Composable
fun D20Glyph(modifier: Modifier, color: Color, filled: Boolean = false) {
    Canvas(modifier) {
        val r = size.minDimension / 2f * 0.95f
        fun ring(radius: Float, angles: List<Int>) = Path().apply {
            angles.forEachIndexed { i, deg ->
                val a = deg * PI / 180.0
                val p = Offset(center.x + radius * cos(a).toFloat(), center.y + radius * sin(a).toFloat())
                if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
            }
            close()
        }
        val hex = ring(r, listOf(-90, -30, 30, 90, 150, 210))
        if (filled) drawPath(hex, color.copy(alpha = 0.2f))
        drawPath(hex, color, style = Stroke(1.2.dp.toPx()))
        drawPath(ring(r * 0.55f, listOf(-90, 30, 150)), color, style = Stroke(1.dp.toPx()))
    }
}

/** A verdigris check mark, for a sure success. */
@Composable
fun CheckGlyph(modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val check = Path().apply { moveTo(w * 0.15f, h * 0.55f); lineTo(w * 0.4f, h * 0.8f); lineTo(w * 0.85f, h * 0.2f) }
        drawPath(check, c.verdigris, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round))
    }
}

/** The displayed name of a [Stat]. */
@Composable
fun statLabel(stat: Stat): String = stringResource(
    when (stat) {
        Stat.COURAGE -> Res.string.stat_courage
        Stat.MUSCLES -> Res.string.stat_muscles
        Stat.DEXTERITY -> Res.string.stat_dexterity
        Stat.BRAINS -> Res.string.stat_brains
        Stat.BANTER -> Res.string.stat_banter
    }
)

/** The dungeon behind every screen: charcoal with an ember glow of strength [emphasis] (0..1). */
@Composable
fun DungeonBackground(emphasis: Float, content: @Composable BoxScope.() -> Unit) {
    val c = ElrirenTheme.colors
    Box(
        Modifier.fillMaxSize().background(c.dungeon).drawBehind {
            drawRect(
                Brush.radialGradient(
                    listOf(c.ember.copy(alpha = emphasis), Color.Transparent),
                    center = Offset(size.width / 2f, size.height * 0.3f),
                    radius = size.maxDimension * 0.7f,
                )
            )
        },
        content = content,
    )
}

/**
 * The back action of the desktop: the Escape key. A composable can't hook the window's keys, so
 * each [PlatformBackHandler] registers here while it is composed, and the window's key hook
 * (Main's `Window(onPreviewKeyEvent = PlatformBack::onKeyEvent)`, or a test root's
 * `Modifier.onPreviewKeyEvent`) asks this object. The newest enabled handler wins.
 */
object PlatformBack {
    internal class Handler(var enabled: Boolean, var onBack: () -> Unit)

    internal val handlers = mutableListOf<Handler>()

    /** Runs the newest enabled handler; false when none is enabled. */
    fun back(): Boolean {
        val handler = handlers.lastOrNull { it.enabled } ?: return false
        handler.onBack()
        return true
    }

    /** Escape pressed: goes back; true when a handler took it. */
    fun onKeyEvent(event: KeyEvent): Boolean =
        event.key == Key.Escape && event.type == KeyEventType.KeyDown && back()
}

/** While composed and [enabled], Escape calls [onBack] (see [PlatformBack]). */
@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) {
    val handler = remember { PlatformBack.Handler(enabled, onBack) }
    SideEffect {
        handler.enabled = enabled
        handler.onBack = onBack
    }
    DisposableEffect(handler) {
        PlatformBack.handlers += handler
        onDispose { PlatformBack.handlers -= handler }
    }
}
