package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.ai_writing
import com.elriren.app.resources.roll_catastrophe
import com.elriren.app.resources.roll_continue
import com.elriren.app.resources.roll_exploit
import com.elriren.app.resources.roll_failure
import com.elriren.app.resources.roll_kept_label
import com.elriren.app.resources.roll_success
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.RollingD20
import com.elriren.app.ui.StampText
import com.elriren.engine.CheckOutcome
import org.jetbrains.compose.resources.stringResource

// The roll result screen: the verdict of a check, the dice, the kept total and the continue button.
@Composable
private fun RollResultScreen(controller: GameController, screen: Screen.RollResult) {
    val colors = ElrirenTheme.colors
    val result = screen.result
    // Reset whenever a new result arrives; set once the die has finished rolling.
    var settled by remember(result) { mutableStateOf(false) }

    // Both whens list every CheckOutcome, so a new outcome must be added here and to the glow
    // below.
    val (verdict, verdictColor) = when (result.outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> stringResource(Res.string.roll_exploit) to colors.verdigris
        CheckOutcome.CATASTROPHE -> stringResource(Res.string.roll_catastrophe) to colors.blood
        CheckOutcome.SUCCESS -> stringResource(Res.string.roll_success) to colors.gold
        CheckOutcome.FAILURE -> stringResource(Res.string.roll_failure) to colors.boneDim
    }
    // A failure gets a transparent glow, so the die shows no coloured halo.
    val glow = when (result.outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> colors.verdigris
        CheckOutcome.CATASTROPHE -> colors.blood
        CheckOutcome.SUCCESS -> colors.gold
        CheckOutcome.FAILURE -> Color.Transparent
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Equal weights here and below keep the block vertically centred.
        Spacer(Modifier.weight(1f))

        val kept = result.kept
        // Every roll, not only the kept one, is added to the threshold: rolls 12 and 7 with
        // threshold 3 give a total of 22.
        val total = result.rolls.sum() + result.threshold
        // The die cracks only on a catastrophe; onSettled is what reveals the verdict and enables
        // the button.
        RollingD20(
            value = kept,
            total = total,
            glow = glow,
            cracking = result.outcome == CheckOutcome.CATASTROPHE,
            onSettled = { settled = true },
        )

        // With one roll the die face already shows it, so the breakdown such as "14 / 6 · kept 14"
        // appears only for several rolls.
        if (result.rolls.size > 1) {
            Text(
                text = "${result.rolls.joinToString(" / ")}  ·  ${stringResource(Res.string.roll_kept_label)} ${result.kept}",
                color = colors.boneDim,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Spacer(Modifier.height(16.dp))

        // The verdict stamp appears only once the die has settled.
        Box(modifier = Modifier.height(72.dp), contentAlignment = Alignment.Center) {
            if (settled) {
                StampText(verdict, verdictColor)
            }
        }

        if (screen.pending) {
            Text(
                text = stringResource(Res.string.ai_writing),
                modifier = Modifier.padding(top = 8.dp),
                color = colors.ember,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        Spacer(Modifier.weight(1f))

        // Enabled only once the die has settled and no pending text is still being written, so the
        // player cannot skip past either.
        EmberButton(
            label = stringResource(Res.string.roll_continue),
            enabled = settled && !screen.pending,
            weightRequest = true,
            onClick = { controller.continueAfterRoll() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
        )
    }
}
