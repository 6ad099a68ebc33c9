package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.chronicle_ending_clean
import com.elriren.app.resources.chronicle_ending_costly
import com.elriren.app.resources.chronicle_ending_forward
import com.elriren.app.resources.chronicle_facts
import com.elriren.app.resources.chronicle_new_game
import com.elriren.app.resources.chronicle_title
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.ParchmentPanel
import com.elriren.content.EndingType
import org.jetbrains.compose.resources.stringResource

@Composable
private fun ChronicleScreen(controller: GameController, onNewGame: () -> Unit) {
    val c = ElrirenTheme.colors
    // With no chronicle card the screen emits nothing at all, not even the header or the button.
    val card = controller.chronicle ?: return
    // A missing state or ending type gives an empty label rather than a fallback string.
    val endingLabel = when (controller.state?.endingType) {
        EndingType.CLEAN -> stringResource(Res.string.chronicle_ending_clean)
        EndingType.COSTLY -> stringResource(Res.string.chronicle_ending_costly)
        EndingType.FORWARD -> stringResource(Res.string.chronicle_ending_forward)
        null -> ""
    }
    val factsTitle = stringResource(Res.string.chronicle_facts)
    // The page index is reset to the title page whenever a different chronicle card arrives. Pages
    // past the last section show the verified facts list, so with 3 sections page 4 is the facts
    // page.
    var page by remember(card) { mutableStateOf(0) } // 0 = title page, 1..N = sections

    Column(Modifier.fillMaxSize()) {
        // Binding header
        Box(
            Modifier.fillMaxWidth().height(72.dp).background(c.bindingRed)
                .drawBehind {
                    // gold corner ornaments
                    val l = 12.dp.toPx(); val s = 1.5f.dp.toPx(); val pad = 6.dp.toPx()
                    val ww = size.width; val hh = size.height; val gd = c.gold
                    // Each corner gets two strokes of length l meeting at a point inset by pad,
                    // one horizontal and one vertical.
                    drawLine(gd, Offset(pad, pad), Offset(pad + l, pad), s)
                    drawLine(gd, Offset(pad, pad), Offset(pad, pad + l), s)
                    drawLine(gd, Offset(ww - pad, pad), Offset(ww - pad - l, pad), s)
                    drawLine(gd, Offset(ww - pad, pad), Offset(ww - pad, pad + l), s)
                    drawLine(gd, Offset(pad, hh - pad), Offset(pad + l, hh - pad), s)
                    drawLine(gd, Offset(pad, hh - pad), Offset(pad, hh - pad - l), s)
                    drawLine(gd, Offset(ww - pad, hh - pad), Offset(ww - pad - l, hh - pad), s)
                    drawLine(gd, Offset(ww - pad, hh - pad), Offset(ww - pad, hh - pad - l), s)
                },
            contentAlignment = Alignment.Center,
        ) {
            // debossed title: a dark "shadow" offset then gold on top
            Text(
                stringResource(Res.string.chronicle_title),
                style = MaterialTheme.typography.headlineMedium, color = Color(0xFF2A0E0E),
                modifier = Modifier.padding(start = 1.dp, top = 1.dp),
            )
            // Box draws children in order, so this gold copy lands over the offset dark copy.
            Text(stringResource(Res.string.chronicle_title), style = MaterialTheme.typography.headlineMedium, color = c.gold)
        }

        Spacer(Modifier.height(10.dp))

        // Paged parchment: one section per sheet
        Box(
            Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            ParchmentPanel(
                Modifier.fillMaxSize().drawBehind {
                    // faint ruled lines + side margin
                    val lineGap = 26.dp.toPx()
                    // Rules start 40dp down, are 26dp apart and stop before the last 20dp. At
                    // 200dp tall they fall at 40, 66, 92, 118, 144 and 170dp.
                    var y = 40.dp.toPx()
                    while (y < size.height - 20.dp.toPx()) {
                        drawLine(c.rule.copy(alpha = 0.18f), Offset(16.dp.toPx(), y), Offset(size.width - 16.dp.toPx(), y), 1.dp.toPx())
                        y += lineGap
                    }
                    // The margin sits at x = 30dp. The 44dp start padding on the content Column
                    // keeps text to the right of it.
                    drawLine(c.bloodInk.copy(alpha = 0.4f), Offset(30.dp.toPx(), 12.dp.toPx()), Offset(30.dp.toPx(), size.height - 12.dp.toPx()), 1.dp.toPx())
                },
                seed = 18,
            ) {
            Column(Modifier.padding(start = 44.dp, end = 22.dp, top = 22.dp, bottom = 18.dp)) {

                when (page) {
                    0 -> { // TITLE PAGE
                        Text(stringResource(Res.string.chronicle_title), style = MaterialTheme.typography.headlineMedium, color = c.leather)
                        Spacer(Modifier.height(6.dp))
                        Text(endingLabel, style = MaterialTheme.typography.titleMedium, color = c.bloodInk)
                    }
                    in 1..card.sections.size -> {
                        val s = card.sections[page - 1]
                        Text(s.title, style = MaterialTheme.typography.titleMedium, color = c.bloodInk)
                        Spacer(Modifier.height(10.dp))
                        Text(s.body, style = MaterialTheme.typography.bodyLarge, color = c.ink)
                    }
                    else -> { // verified facts page
                        Text(factsTitle, style = MaterialTheme.typography.titleMedium, color = c.bloodInk)
                        Spacer(Modifier.height(10.dp))
                        // An empty list leaves only the facts heading on this page.
                        card.cards.forEach { cc ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
                                Text("•", color = c.bloodInk, modifier = Modifier.padding(end = 8.dp))
                                // Avoids printing the same text twice when source and
                                // pageOrSection match. Otherwise it shows "source ·
                                // pageOrSection".
                                val cite = if (cc.source == cc.pageOrSection) cc.source else "${cc.source} · ${cc.pageOrSection}"
                                Column {
                                    Text(cc.ruleText, style = MaterialTheme.typography.bodyLarge, color = c.ink)
                                    Text(cite, style = MaterialTheme.typography.labelMedium, color = c.inkLight.copy(alpha = 0.8f))
                                }
                            }
                        }
                    }
                }
            }   // end page content Column
            }   // end parchment panel
        }   // end paged parchment Box

        Spacer(Modifier.height(16.dp))
        EmberButton(
            stringResource(Res.string.chronicle_new_game),
            onNewGame,
            Modifier.fillMaxWidth().padding(bottom = 16.dp),
            full = true,
        )
    }
}
