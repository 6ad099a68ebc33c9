package com.elriren.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.Flame
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.PlankButton
import org.jetbrains.compose.resources.stringResource

// Content of the menu overlay: the parchment panel with its title, the resume,
// journal and voice rows, the optional room section and the remaining menu buttons.
@Composable
private fun menuOverlayContent(
    c: ElrirenColors,
    controller: GameController,
    onResume: () -> Unit,
    onJournal: () -> Unit,
    salle: RelayHost?,
    onLicenses: () -> Unit,
    onHome: () -> Unit,
    onNewGame: () -> Unit,
) = ParchmentPanel(padding = 18) {
    Text(
        stringResource(Res.string.menu_title),
        style = MaterialTheme.typography.headlineSmall,
        color = c.ink,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    OrnamentDivider(modifier = Modifier.padding(vertical = 8.dp), true)
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        EmberButton(
            stringResource(Res.string.menu_resume),
            modifier = Modifier.fillMaxWidth(),
            onClick = onResume,
        )
        PlankButton(
            stringResource(Res.string.menu_journal),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onJournal,
        )
        // The whole row toggles the voice, and because clickable comes before padding, the
        // vertical padding is part of the tap area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { controller.setTts(!controller.ttsEnabled) }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Flame(active = controller.ttsEnabled)
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(Res.string.menu_voice),
                style = MaterialTheme.typography.bodyLarge,
                color = c.ink,
            )
        }
        // Salle ouverte par l'hôte : n'apparaît qu'avec un hôte et une partie en cours.
        if (salle != null && controller.state != null) {
            OrnamentDivider(modifier = Modifier.padding(vertical = 4.dp), true)
            // Reading salle.room once into a local lets the null check below also cover the later
            // ouverte.code read, even if room changes in between.
            val ouverte = salle.room
            // With no room yet, the only action is to open one. Once open, the code, the free
            // heroes and a close button replace it.
            if (ouverte == null) {
                PlankButton(
                    stringResource(Res.string.host_room_open),
                    accent = true,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { salle.openRoom() },
                )
            } else {
                Text(
                    stringResource(Res.string.host_room_title),
                    style = MaterialTheme.typography.labelMedium,
                    color = c.inkSoft,
                )
                // Le code de la salle.
                Text(
                    ouverte.code,
                    style = MaterialTheme.typography.displaySmall,
                    color = c.ink,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // An empty list shows the join_nobody_else text rather than an empty
                // host_room_free line.
                val libres = salle.freeHeroNames()
                Text(
                    if (libres.isEmpty()) stringResource(Res.string.join_nobody_else)
                    else stringResource(Res.string.host_room_free, libres.joinToString(", ")),
                    style = MaterialTheme.typography.labelSmall,
                    color = c.inkSoft,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Errors are shown only while a room is open. With no room, only the open button
                // is shown.
                salle.error?.let { message ->
                    Text(message, style = MaterialTheme.typography.labelSmall, color = c.bloodInk)
                }
                PlankButton(
                    stringResource(Res.string.host_room_close),
                    accent = true,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { salle.closeRoom() },
                )
            }
            // This divider matches the one above, so the room section is framed on both sides
            // whichever branch is shown.
            OrnamentDivider(modifier = Modifier.padding(vertical = 4.dp), true)
        }
        // These last buttons are always shown, with or without a host or a game in progress.
        PlankButton(
            stringResource(Res.string.menu_licenses),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onLicenses,
        )
        PlankButton(
            stringResource(Res.string.menu_home),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onHome,
        )
        PlankButton(
            stringResource(Res.string.menu_new_game),
            accent = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = onNewGame,
        )
    }
}
