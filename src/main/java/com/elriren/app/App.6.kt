package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_company_label
import com.elriren.app.resources.creation_count_n
import com.elriren.app.resources.creation_count_solo
import com.elriren.app.resources.creation_count_solo_hint
import com.elriren.app.resources.creation_count_title
import com.elriren.app.resources.creation_title
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.ParchmentTextField
import com.elriren.app.ui.PlankButton
import com.elriren.app.ui.TavernSign
import org.jetbrains.compose.resources.stringResource

/* ── μέγεθος παρέας ─ κουμπιά *solo* / 2-4 + όνομα ── */

@Composable
private fun TableSizeStep(
    company: String,
    onCompany: (String) -> Unit,
    companyPlaceholder: String,
    onCount: (Int) -> Unit,
) {
    val c = ElrirenTheme.colors
    // The whole step scrolls vertically so the panel, text field included, stays reachable on
    // short screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TavernSign(
            stringResource(Res.string.creation_title),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        )
        ParchmentPanel {
            Text(
                stringResource(Res.string.creation_count_title),
                color = c.ink,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))
            // Solo is its own full-width button and reports a count of 1; with the buttons below,
            // onCount only ever receives a value from 1 to 4.
            EmberButton(
                stringResource(Res.string.creation_count_solo),
                onClick = { onCount(1) },
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                stringResource(Res.string.creation_count_solo_hint),
                color = c.inkSoft,
                style = MaterialTheme.typography.labelSmall,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
            )
            // FlowRow wraps the three count buttons onto further lines when the panel is too
            // narrow. Each count is passed to its label as text, so the resource's placeholder
            // must accept a string.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                (2..4).forEach { n ->
                    PlankButton(
                        stringResource(Res.string.creation_count_n, n.toString()),
                        onClick = { onCount(n) },
                        emphasized = true,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The field holds no state of its own: it shows company and reports edits through
            // onCompany, and picking a count neither reads nor clears it.
            ParchmentTextField(
                company,
                onCompany,
                stringResource(Res.string.creation_company_label),
                companyPlaceholder,
                Modifier.fillMaxWidth(),
            )
        }
    }
}
