package com.elriren.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.app_title
import com.elriren.app.ui.ElrirenLogo
import com.elriren.app.ui.ElrirenTheme
import org.jetbrains.compose.resources.stringResource

@Composable
private fun TopBar(controller: GameController, onMenu: () -> Unit, onJournal: () -> Unit, onHome: () -> Unit) {
    val c = ElrirenTheme.colors
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        ElrirenLogo(stringResource(Res.string.app_title), size = 24.dp)
        // Weight 1 lets the name take the free width and pushes the buttons to the far end. The
        // name is empty until there is a party.
        Text(controller.state?.party?.name ?: "", color = c.goldDim, style = MaterialTheme.typography.labelMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            textAlign = TextAlign.End)
        // On the creation screen, the home chevron replaces both the journal and menu buttons.
        if (controller.screen == Screen.Creation) {
            Box(Modifier.size(30.dp).clickable(onClick = onHome).border(2.dp, c.gold, CutCornerShape(3.dp)).padding(8.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) {
                    // The chevron points left: from 80% of the width at the top, in to 15% at
                    // mid-height, and back out at the bottom. It is drawn inside the 14dp left
                    // after the 8dp padding on each side of the 30dp box.
                    val p = Path().apply {
                        moveTo(size.width * 0.8f, 0f)
                        lineTo(size.width * 0.15f, size.height / 2f)
                        lineTo(size.width * 0.8f, size.height)
                    }
                    drawPath(p, c.gold, style = Stroke(width = 2.dp.toPx()))
                }
            }
        } else {
        // Clickable comes before padding, so the whole 28dp square takes taps while drawing stays
        // inside the inner 22dp.
        Canvas(Modifier.size(28.dp).clickable(onClick = onJournal).padding(3.dp)) {
            drawRect(c.bindingRed)
            drawRect(c.gold, topLeft = Offset(size.width * 0.15f, 0f), size = Size(size.width * 0.08f, size.height))
            // The outline is drawn last so it sits over the fill and the spine.
            drawRect(c.gold, style = Stroke(width = 1.dp.toPx()))
        }
        Spacer(Modifier.width(10.dp))
        Box(Modifier.size(30.dp).clickable(onClick = onMenu).border(2.dp, c.gold, CutCornerShape(3.dp)).padding(3.dp), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                // Three 2dp bars with 3dp gaps make a 12dp-tall icon.
                repeat(3) { Box(Modifier.width(14.dp).height(2.dp).background(c.gold)) }
            }
        }
        }
    }
}
