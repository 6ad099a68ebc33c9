package com.elriren.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elriren.ai.ChronicleCard
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.OrnamentDivider

/** Parchment panel content of the Chronicle screen; [pageState] holds the showing page (0-based). */
@Composable private fun ColumnScope.ChronicleFacts(card: ChronicleCard, c: ElrirenColors, endingLabel: String, factsTitle: String, pageState: MutableState<Int>) {
    // Reads and writes go through pageState, so the page chosen by the paging callbacks is kept by
    // the caller and survives recomposition.
    var page by pageState
    Text(card.title, style = MaterialTheme.typography.headlineSmall, color = c.ink, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    Text(endingLabel, style = MaterialTheme.typography.labelMedium, color = c.goldInk, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    OrnamentDivider(Modifier.padding(vertical = 8.dp), compact = true)
    // The complete recollection, one readable page at a time (tap the text to
    // turn the page).
    ChronicleBody(card, factsTitle, page, onPages = { total -> if (page >= total) page = 0 }, onTap = { total -> page = if (page + 1 < total) page + 1 else 0 }, Modifier.weight(1f).fillMaxWidth())
}
/**
 * The chronicle body. It measures the space it is given and pages the facts
 * to fit; where a page still cannot fit, it shows the text clipped to the
 * lines that do.
 */
@Composable
private fun ChronicleBody(card: ChronicleCard, factsTitle: String, page: Int, onPages: (Int) -> Unit, onTap: (Int) -> Unit, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    val body = MaterialTheme.typography.bodyLarge
    val small = MaterialTheme.typography.bodyMedium
    val heading = MaterialTheme.typography.titleMedium
    // Constraint reads live inside the BoxWithConstraints content lambda.
    androidx.compose.foundation.layout.BoxWithConstraints(modifier) {
        val w = maxWidth
        val lineH = with(LocalDensity.current) { body.lineHeight.toDp() }
        // Ornament shrinks on narrow rows — the recollection never loses the space.
        OrnamentDivider(Modifier.fillMaxWidth(), compact = w < 280.dp)
        AdaptiveText(factsTitle, body, Modifier.fillMaxWidth(), fontSize = 20.sp, lineHeight = 26.sp, soften = false, start = true) { layout, text, style ->
            val titleH = with(LocalDensity.current) { layout.size.height.toDp() }
            // The measured title height is reserved at the top so every page fits below the title.
            when (val state = com.elriren.app.ui.pagesFor(this, text, reserveTop = titleH, reserveBottom = 0.dp, style)) {
                is com.elriren.app.ui.PageState.Pages -> {
                    // A smaller window can leave the page index past the last page:
                    // bring it back in range and tell the caller the new page count.
                    var p = page
                    // This steps the index back to the last page, so this frame shows the last
                    // page even though onPages then resets the stored page to 0.
                    while (p >= state.list.size) p -= 1
                    // This is only reported when the index was out of range, so an in-range page
                    // causes no state write during composition.
                    if (p != page) onPages(state.list.size)
                    // The page goes on top, the paging label at the bottom of the
                    // given height.
                    Layout(content = {
                        Text(state.list[p], style = body, color = c.inkCard, textAlign = TextAlign.Start)
                        androidx.compose.foundation.layout.Column(Modifier.fillMaxWidth().clickable { onTap(state.list.size) }) {
                            // The spacer pushes the label down, so the whole column, and with it
                            // the tap area, fills the height the label is given.
                            androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                            DumbTypeStyleLabel("page ${p + 1} of ${state.list.size} · tap for next")
                        }
                    }) { measurables, constraints ->
                        val pageP = measurables[0].measure(constraints.copy(minHeight = 0))
                        // The label, and so the tap area, is no taller than the page plus two font
                        // sizes and never taller than the space. For example, with a 400px page
                        // and 16sp at density 2, that is min(max, 400 + 64).
                        val labelP = measurables[1].measure(constraints.copy(minHeight = 0, maxHeight = kotlin.math.min(constraints.maxHeight, pageP.height + (body.fontSize.toDp().toPx() * 2.0).toInt())))
                        // This takes the full max height so the label sits at the bottom edge
                        // whatever the page height.
                        layout(pageP.width, constraints.maxHeight) { pageP.placeRelative(0, 0); labelP.placeRelative(0, constraints.maxHeight - labelP.height) }
                    }
                }
                // No page fits: show as many whole lines as the space holds.
                is com.elriren.app.ui.PageState.Fallback -> Text(text, style = body, color = c.inkCard, textAlign = TextAlign.Start, maxLines = kotlin.math.max(1, state.avail.value.toInt() / kotlin.math.max(1, lineH.value.toInt())), overflow = TextOverflow.Ellipsis)
                // Not measured yet — draw nothing.
                com.elriren.app.ui.PageState.Unmeasured -> {}
            }
        }
        // Subset footnote.
        if (w < 220.dp) {
            DumbTypeStyleLabel("what survives the trip forward ↓")
        } else {
            Text("what survives the trip forward ↓", style = small, color = c.inkCard.copy(alpha = 0.8f), fontFamily = FontFamily.Monospace, fontSize = 12.sp, textAlign = TextAlign.Start)
        }
    }
}
