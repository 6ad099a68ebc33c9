package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.dispatch_discoverer
import com.elriren.app.resources.dispatch_draw
import com.elriren.app.resources.dispatch_least_equipped
import com.elriren.app.resources.dispatch_most_successes
import com.elriren.app.resources.dispatch_nobody
import com.elriren.app.ui.ActionChip
import com.elriren.app.ui.ChipKind
import com.elriren.app.ui.ElrirenTheme
import com.elriren.engine.DispatchTieBreak
import com.elriren.engine.WaveOption
import org.jetbrains.compose.resources.StringResource

/** A row of small gauge pips: [filled] of [total] (at most 8 shown), filled pips drawn in [filledColor]. */
@Composable
private fun GaugePips(
    label: String,
    filled: Int,
    total: Int,
    filledColor: Color,
    modifier: Modifier = Modifier,
) {
    val c = ElrirenTheme.colors
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = c.boneDim, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(6.dp))
        // The count is clamped, so a negative total draws no pips and anything above 8 draws 8.
        // Filled is not clamped: total 12 with filled 10 shows 8 pips, all filled.
        for (index in 0 until total.coerceIn(0, 8)) {
            Box(
                Modifier
                    .size(9.dp)
                    .background(if (index < filled) filledColor else c.plankLight, CircleShape),
            )
            // The gap follows every pip, including the last, so the row ends with 3dp of space.
            Spacer(Modifier.width(3.dp))
        }
    }
}

/** A selectable wave option: a tappable option chip followed by the option's effect label, if any. */
@Composable
private fun WaveOptionRow(option: WaveOption, onClick: () -> Unit) {
    val c = ElrirenTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Options with a threshold get a roll chip; the rest get a plain chip.
        val option_kind = option.threshold?.let { dc -> ChipKind.Roll(dc, option.stat) } ?: ChipKind.Plain
        // weight(1f) lets the chip take whatever width the effect label leaves, keeping the label
        // at the row's end.
        ActionChip(
            text = option.label,
            kind = option_kind,
            onClick = onClick,
            modifier = Modifier.weight(1f),
        )
        // A null or blank effect label skips the spacer too, so no trailing gap is left after the
        // chip.
        option.effectLabel?.takeIf { it.isNotBlank() }?.let { fx ->
            Spacer(Modifier.width(6.dp))
            Text(fx, color = c.boneDim, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * This `when` has no else branch, so adding a DispatchTieBreak value fails compilation until it is
 * given a label here.
 */
private fun tieBreakLabel(tieBreak: DispatchTieBreak): StringResource =
    when (tieBreak) {
        DispatchTieBreak.LEAST_EQUIPPED -> Res.string.dispatch_least_equipped
        DispatchTieBreak.MOST_SUCCESSES -> Res.string.dispatch_most_successes
        DispatchTieBreak.DISCOVERER -> Res.string.dispatch_discoverer
        DispatchTieBreak.SEEDED_DRAW -> Res.string.dispatch_draw
        DispatchTieBreak.NO_ELIGIBLE_HERO -> Res.string.dispatch_nobody
    }
