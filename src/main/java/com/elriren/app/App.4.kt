package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.journal_close
import com.elriren.app.resources.journal_title
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import org.jetbrains.compose.resources.stringResource

// Part of App.kt: the journal overlay screen, which shows a title, a divider,
// a scrolling list of journal entries that keeps the newest one in view, and a close button.

@Composable
private fun JournalOverlay(controller: GameController, onClose: () -> Unit) {
    val c = ElrirenTheme.colors
    // Safe drawing padding keeps text clear of system bars and cutouts.
    Box(
        Modifier
            .fillMaxSize()
            .background(c.dungeon.copy(alpha = 0.97f))
            .safeDrawingPadding()
            .padding(12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Text(stringResource(Res.string.journal_title), color = c.gold, style = MaterialTheme.typography.headlineSmall)
            OrnamentDivider(Modifier.padding(vertical = 6.dp))
            // The state is created outside the list so the effect below can scroll it.
            val state = rememberLazyListState()
            // Weight gives the list all height left after the title and divider, so a long journal
            // scrolls instead of pushing the close button off screen.
            LazyColumn(Modifier.weight(1f), state = state, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                itemsIndexed(controller.log) { _, line ->
                    Text(line.text, color = if (line.gold) c.gold else c.text)
                }
            }
            // Rerun only when the entry count changes, so adding a line jumps to the newest one;
            // with 5 entries it scrolls to index 4. The empty check matters because an empty log
            // would ask for index -1.
            LaunchedEffect(controller.log.size) {
                if (controller.log.isNotEmpty()) state.scrollToItem(controller.log.size - 1)
            }
            EmberButton(
                stringResource(Res.string.journal_close),
                onClick = onClose,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
        }
    }
}
