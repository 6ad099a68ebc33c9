package com.elriren.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.roll_button
import com.elriren.app.resources.roll_title
import com.elriren.app.ui.D20Face
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.statLabel
import com.elriren.narrate.FrenchText
import org.jetbrains.compose.resources.stringResource

/**
 * Shows the pending roll for screen.stat with its threshold; the button confirms screen.actionId
 * through the controller.
 */
@Composable
private fun RollScreen(controller: GameController, screen: Screen.Roll) {
    val c = ElrirenTheme.colors
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ParchmentPanel(paddingDp = 12) {
            // Fill the "stat" placeholder of the title with the rolled stat's label
            val title = FrenchText.substitute(
                stringResource(Res.string.roll_title), mapOf("stat" to statLabel(screen.stat)),
            )
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = c.inkSoft,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            ThresholdLine(screen.threshold, screen.mode)
        }

        // The two equal weights split the leftover height evenly, which keeps the die centred
        // between the panel and the button.
        Spacer(Modifier.weight(1f))

        D20Face(
            null,
            color = c.ember,
        )

        Spacer(Modifier.weight(1f))

        // The click handler is remembered per controller and screen, so a new Roll screen gets a
        // fresh lambda that confirms its own actionId instead of one captured from an earlier
        // screen.
        EmberButton(
            text = stringResource(Res.string.roll_button),
            onClick = remember(controller, screen) {
                { controller.confirmRoll(screen.actionId) }
            },
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            primary = true,
        )
    }
}
