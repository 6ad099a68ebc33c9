package com.elriren.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.ParchmentPanel

/** A rotated, tappable parchment card showing the given text. */
@Composable
private fun CeremonyCard(
    text: String,
    angle: Float,
    onClick: () -> Unit,
) {
    val c = ElrirenTheme.colors
    // The rotate + tap sit OUTSIDE the panel so the hit area turns with the
    // paper.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .rotate(angle)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // The panel sits inside the rotated box, so its background tilts together with the text.
        ParchmentPanel(
            padding = 16,
        ) {
            // The text fills the panel's width so TextAlign.Center centres each line across the
            // card; sized to its own content, a single line would sit at the start.
            Text(
                text = text,
                color = c.ink,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
