package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.roll_advantage
import com.elriren.app.resources.roll_disadvantage
import com.elriren.app.resources.roll_threshold_prefix
import com.elriren.app.resources.roll_threshold_suffix
import com.elriren.app.ui.ElrirenTheme
import com.elriren.engine.RollMode
import org.jetbrains.compose.resources.stringResource

/**
 * The threshold line: the threshold number between its prefix and suffix labels,
 * centered on one row. The mode line (Advantage / Disadvantage) appears under the
 * threshold only when that mode is active, in its own per-mode color.
 */
@Composable
private fun ThresholdLine(threshold: Int, mode: RollMode) {
    val c = ElrirenTheme.colors
    // Bottom alignment lines up the bottom edges of the smaller labels and the larger number.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = stringResource(Res.string.roll_threshold_prefix),
            color = c.ink,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.width(8.dp))
        // The number gets a larger style and emberDeep, which sets it apart from the ink labels
        // beside it.
        Text(
            text = "$threshold",
            color = c.emberDeep,
            style = MaterialTheme.typography.displaySmall,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(Res.string.roll_threshold_suffix),
            color = c.ink,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
    // Mode line: its own per-mode color — Verdigris for the favourable read,
    // Blood for the unfavourable — and entirely absent in Normal.
    when (mode) {
        // Full width is needed for TextAlign.Center to center the text across the row. Without it,
        // the text is only centered inside its own wrapped width.
        RollMode.ADVANTAGE -> Text(
            text = stringResource(Res.string.roll_advantage),
            modifier = Modifier.fillMaxWidth(),
            color = c.verdigrisInk,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
        RollMode.DISADVANTAGE -> Text(
            text = stringResource(Res.string.roll_disadvantage),
            modifier = Modifier.fillMaxWidth(),
            color = c.bloodInk,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
        // The empty branch keeps this `when` exhaustive over RollMode, so adding a mode will not
        // compile until it gets its own branch.
        RollMode.NORMAL -> Unit
    }
}
