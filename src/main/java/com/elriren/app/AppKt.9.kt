package com.elriren.app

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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.elriren.app.ui.ElrirenTheme

/** Draws one journal line: a text entry, optionally with a speaker label, or an event row. */
@Composable
fun JournalLine(line: LogLine) {
    val c = ElrirenTheme.colors
    when (line) {
        is LogLine.Text -> Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            FallbackMark(line.aiFallback)
            val t = line.text
            // indexOf gives -1 when the separator is absent, so the 1..24 check below also rejects
            // a missing separator and an empty prefix. For "Guard : Halt", sep is 5.
            val sep = t.indexOf(" : ")
            // A short prefix without spaces before " : " is read as a speaker name.
            val speaker = if (sep in 1..24 && ' ' !in t.substring(0, sep)) t.substring(0, sep) else null
            Column(Modifier.weight(1f)) {
                if (speaker != null) {
                    Text(speaker.uppercase(), color = c.gold, style = MaterialTheme.typography.labelMedium)
                    // Adding 3 skips the whole " : " separator, so "Guard : Halt" shows the body
                    // "Halt".
                    Text(t.substring(sep + 3), color = c.bone, fontStyle = FontStyle.Italic,
                        style = MaterialTheme.typography.bodyLarge)
                } else {
                    Text(t, color = c.bone, style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
        else -> Row(
            Modifier.fillMaxWidth()
                // Thin rule down the left edge of the event row.
                .drawBehind {
                    // drawBehind sits before padding, so the rule spans the full row height
                    // including the vertical padding. The 10dp start padding keeps content clear
                    // of it.
                    drawLine(c.goldDim, Offset(0f, 0f), Offset(0f, size.height), 1.dp.toPx())
                }
                .padding(start = 10.dp, top = 3.dp, bottom = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EventGlyph(line)
            Spacer(Modifier.width(8.dp))
            EventText(line)
        }
    }
}
