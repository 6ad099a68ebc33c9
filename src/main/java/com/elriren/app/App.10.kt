package com.elriren.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenTheme

@Composable
private fun StatBox(label: String, value: Int, seed: Int) {
    val c = ElrirenTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(width = 52.dp, height = 40.dp)
                .drawBehind {
                    // The panel is drawn behind the text and fills the fixed 52×40dp box.
                    scrapPanel(foldSize = 9.dp, radius = 7.dp, seed = seed, borderWidth = 1.6.dp, fill = c.card)
                },
            contentAlignment = Alignment.Center,
        ) {
            // Bottom alignment sets the smaller "/20" against the bottom of the larger number, and
            // its 3dp bottom padding lifts it slightly.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(value.toString(), color = c.ink, style = MaterialTheme.typography.headlineSmall)
                // The "/20" suffix is fixed text, and value is printed as given, so nothing here
                // clamps it to 0..20.
                Text("/20", color = c.inkSoft, style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(bottom = 3.dp))
            }
        }
        Spacer(Modifier.height(2.dp))
        Text(label, color = c.inkSoft, style = MaterialTheme.typography.labelSmall)
    }
}
