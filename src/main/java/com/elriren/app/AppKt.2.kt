package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenTheme

// Dimmed full-screen backdrop that calls onDismiss when tapped, with the content centered on top.
@Composable
private fun OverlayScrim(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        Box(
            Modifier
                .padding(20.dp)
                .clickable(enabled = false) {},
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

/**
 * Pause menu drawn over the game screen. Every choice is passed in as a callback, so the caller
 * decides what each one does.
 */
@Composable
private fun MenuOverlay(
    controller: GameController,
    salle: RelayHost,
    onResume: () -> Unit,
    onJournal: () -> Unit,
    onNewGame: () -> Unit,
    onLicenses: () -> Unit,
    onHome: () -> Unit
) {
    val c = ElrirenTheme.colors
    // Tapping the dimmed backdrop outside the menu does the same thing as the resume action.
    OverlayScrim(onResume) {
        MenuContent(c, onResume, onJournal, controller, salle, onLicenses, onHome, onNewGame)
    }
}
