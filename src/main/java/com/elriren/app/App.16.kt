package com.elriren.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.StagePlayer

@Composable
private fun NarrationBox(player: StagePlayer, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val page = player.page
    // With no current page, the last page's text stays on screen, and the paging state keeps its
    // value.
    val text = page?.text ?: player.lastPageText

    // Paging state for the narration; both reset whenever the text changes.
    val pageIndex = remember(text) { mutableStateOf(0) }
    val pageCount = remember(text) { mutableStateOf(1) }

    // The last index is pageCount - 1. With the initial count of 1 and index 0, this is false, so
    // a tap goes straight to the player.
    val hasMore = pageIndex.value < pageCount.value - 1
    // A tap first pages through the narration, then advances the player.
    val onTap: () -> Unit = remember(hasMore, pageIndex, player) {
        {
            // hasMore is captured when the lambda is built. Because remember is keyed on it, a
            // stale value is never used.
            if (hasMore) {
                pageIndex.value += 1
            } else {
                player.tap()
            }
        }
    }

    Box(
        modifier
            .clickable(onClick = onTap),
        contentAlignment = Alignment.TopStart,
    ) {
        ParchmentPanel(Modifier.fillMaxHeight()) {
            val dmStyle = MaterialTheme.typography.bodyLarge.copy(color = c.button)

            Text(
                text = "📜 $text",
                style = dmStyle,
            )
        }
    }
}
