package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elriren.content.ActionDef

// Forwards a chip tap to the game controller.
private fun onChipClick(controller: GameController, action: ActionDef) {
    controller.onChip(action.id)
}

// Two panels side-by-side in landscape, stacked in portrait.
@Composable
private fun ResponsiveScene(
    landscape: Boolean,
    board: @Composable ColumnScope.() -> Unit,
    panel: @Composable ColumnScope.() -> Unit
) {
    if (landscape) {
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Equal weights give board and panel half the row width each, and fillMaxHeight lets
            // both span the full height.
            Column(Modifier.weight(1f).fillMaxHeight()) { board() }
            Column(Modifier.weight(1f).fillMaxHeight()) { panel() }
        }
    } else {
        // Both lambdas run in this one Column's scope without weights, so the board's height
        // decides the panel's room.
        Column(Modifier.fillMaxSize()) {
            board()
            Spacer(Modifier.height(6.dp))
            panel()
        }
    }
}
