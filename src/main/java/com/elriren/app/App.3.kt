package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.licenses_text
import com.elriren.app.resources.menu_confirm_no
import com.elriren.app.resources.menu_confirm_yes
import com.elriren.app.resources.menu_licenses
import com.elriren.app.resources.menu_new_game_confirm
import com.elriren.app.resources.overlay_close
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.PlankButton
import org.jetbrains.compose.resources.stringResource

/** Asks whether to start a new game; dismissing the scrim counts as "no". */
@Composable
private fun ConfirmOverlay(onYes: () -> Unit, onNo: () -> Unit) {
    val c = ElrirenTheme.colors
    // The scrim gets the same onNo as the "no" button, so the caller handles every decline through
    // one callback.
    OverlayScrim(onNo) {
        ParchmentPanel(padding = 18) {
            Text(
                stringResource(Res.string.menu_new_game_confirm),
                modifier = Modifier.fillMaxWidth(),
                color = c.ink,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(14.dp))
            // Both buttons take weight 1f, so they split the row width equally whatever their
            // label lengths; "no" comes first.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                PlankButton(
                    stringResource(Res.string.menu_confirm_no),
                    onNo,
                    Modifier.weight(1f),
                    quiet = true,
                )
                EmberButton(
                    stringResource(Res.string.menu_confirm_yes),
                    onYes,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/** Shows the licenses text with a close button; dismissing the scrim also closes it. */
@Composable
private fun LicensesOverlay(onClose: () -> Unit) {
    val c = ElrirenTheme.colors
    // The scrim and the close button share onClose, so the caller has one way to hide this
    // overlay.
    OverlayScrim(onClose) {
        ParchmentPanel(padding = 18) {
            Text(
                stringResource(Res.string.menu_licenses),
                color = c.ink,
                style = MaterialTheme.typography.headlineSmall,
            )
            OrnamentDivider(Modifier.padding(vertical = 8.dp), true)
            Text(
                stringResource(Res.string.licenses_text),
                color = c.ink,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            // Full width, so the only button spans the panel beneath the licenses text.
            EmberButton(
                stringResource(Res.string.overlay_close),
                onClose,
                Modifier.fillMaxWidth(),
            )
        }
    }
}
