package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_hat_hint
import com.elriren.app.resources.creation_hat_title
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.TavernSign
import org.jetbrains.compose.resources.stringResource

// Hat-vote step of the creation flow: a scrollable column with a title sign and
// a parchment panel listing each player's draft as a button that elects that player.
@Composable
private fun HatVoteStep(drafts: List<GameController.PlayerDraft>, onElect: (Int) -> Unit) {
    val c = ElrirenTheme.colors
    // Scrolls because the draft list has no size limit.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TavernSign(
            stringResource(Res.string.creation_hat_title),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        )
        ParchmentPanel {
            Text(
                stringResource(Res.string.creation_hat_hint),
                color = c.inkSoft,
                fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(10.dp))
            // The value passed to onElect is the draft's position in drafts, not an id. An empty
            // list leaves only the hint in the panel.
            for (i in drafts.indices) {
                // Keyed on onElect and i so each button keeps the same lambda instance across
                // recompositions and gets a new one only when the callback or index changes. It
                // shadows the parameter, so the inner call still reaches the outer callback.
                val onElect = remember(onElect, i) { { onElect(i) } }
                EmberButton(drafts[i].name, onElect, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}
