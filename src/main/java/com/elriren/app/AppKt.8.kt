package com.elriren.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.banner_catastrophe
import com.elriren.app.resources.banner_exploit
import com.elriren.app.resources.stage_more_hint
import com.elriren.app.resources.stage_speaker_grimbert
import com.elriren.app.resources.stage_tap_hint
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.Flame
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.StagePlayer
import com.elriren.stage.NarrationKind
import java.util.Locale
import org.jetbrains.compose.resources.stringResource

@Composable
private fun NarrationBox(
    stagePlayer: StagePlayer,
    modifier: Modifier = Modifier,
) {
    val c = ElrirenColors.current
    val page = stagePlayer.narrationPage
    val text = page?.text.orEmpty()
    // Keyed on text, so a new narration page starts at its first page with a count of 1 until
    // PagedText reports the measured count.
    var pageIndex by remember(text) { mutableStateOf(0) }
    var pageCount by remember(text) { mutableStateOf(1) }
    // With the default count of 1 this is false, so a tap advances the stage until a larger count
    // arrives.
    val hasMore = pageIndex < pageCount - 1
    // A tap turns to the next page of the current text, or advances the stage once it is fully read.
    Box(modifier.clickable { if (hasMore) pageIndex++ else stagePlayer.advance() }) {
        ParchmentPanel(Modifier.fillMaxSize()) {
            // The default speaker is used when there is no page or the page names no speaker.
            val speaker = page?.speaker ?: stringResource(Res.string.stage_speaker_grimbert)
            // Banner kinds get a fixed label and tint; everything else shows the speaker.
            val (label, color) = when (page?.kind) {
                NarrationKind.CATASTROPHE -> stringResource(Res.string.banner_catastrophe) to c.bloodInk
                NarrationKind.EXPLOIT -> stringResource(Res.string.banner_exploit) to c.verdigrisInk
                NarrationKind.ARCANE -> stringResource(Res.string.banner_catastrophe) to c.arcane
                else -> speaker.uppercase(Locale.ROOT) to c.inkSoft
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = color, style = MaterialTheme.typography.labelMedium)
                if (page != null) {
                    Spacer(Modifier.width(6.dp))
                    Flame(true, Modifier.size(11.dp))
                }
                // The counter appears only for text that spans several pages; the weighted spacer
                // pushes it to the right edge.
                if (pageCount > 1) {
                    Spacer(Modifier.weight(1f))
                    Text(
                        "${pageIndex + 1}/$pageCount",
                        color = c.inkSoft,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            OrnamentDivider(Modifier.padding(vertical = 3.dp), true)
            // The weight gives this text the panel's leftover height, which is the height each
            // page is cut to fit.
            PagedText(
                text,
                MaterialTheme.typography.bodyLarge,
                c.ink,
                pageIndex,
                { pageCount = it },
                Modifier.weight(1f).fillMaxWidth(),
            )
            // The hint is hidden only when there is no page and nothing left to read.
            if (page != null || hasMore) {
                Text(
                    "\u25b8 " + stringResource(if (hasMore) Res.string.stage_more_hint else Res.string.stage_tap_hint),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = c.inkSoft,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/** Shows one measured page of [text] and reports the page count whenever it changes. */
@Composable
private fun PagedText(
    text: String,
    style: TextStyle,
    color: Color,
    pageIndex: Int,
    onPageCount: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        val measurer = rememberTextMeasurer()
        val maxW = constraints.maxWidth
        val maxH = constraints.maxHeight
        // Pagination reruns only when the text, the pixel bounds or the style change.
        val pages = remember(text, maxW, maxH, style) { paginate(text, style, measurer, maxW, maxH) }
        // The count is reported from an effect after composition, so the parent sees it one frame
        // later.
        LaunchedEffect(pages.size) { onPageCount(pages.size) }
        // An out-of-range index falls back to the last page.
        Text(
            if (pageIndex >= 0 && pageIndex < pages.size) pages[pageIndex] else pages.lastOrNull() ?: "",
            color = color,
            style = style
        )
    }
}
