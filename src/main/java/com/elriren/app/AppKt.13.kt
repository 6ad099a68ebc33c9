package com.elriren.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.elriren.ai.ChronicleCard
import com.elriren.app.resources.Res
import com.elriren.app.resources.chronicle_reread
import com.elriren.app.resources.chronicle_shame
import com.elriren.app.resources.chronicle_stamp
import com.elriren.app.resources.stage_more_hint
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.RuleBox
import com.elriren.app.ui.StampText
import com.elriren.app.ui.WaxSeal
import org.jetbrains.compose.resources.stringResource

/** 传奇正文：按真实内容高度分页，塞尽 → 章印盖尾。 */
@Composable
private fun BoxWithConstraintsScope.chronicleBodyContent(
    card: ChronicleCard, onPages: (Int) -> Unit,
    page: Int, onTap: (Int) -> Unit,
    body: TextStyle, factsTitle: String, heading: TextStyle, small: TextStyle,
    c: ElrirenColors,
) {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val maxW = constraints.maxWidth
    val maxH = constraints.maxHeight
    // 分页只依赖「卡 + 尺寸」，记住结果
    val pages = remember(card, maxW, maxH) {
        // 18dp is the fact indent, matching the 10dp diamond plus the 8dp spacer, so fact and
        // shame text are measured at the width they are drawn at.
        val indentPx = with(density) { 18.dp.roundToPx() }
        // One flat gap is charged per item, though the drawn top padding ranges from 4dp to 14dp.
        val gapPx = with(density) { 6.dp.roundToPx() }
        // This is extra height for the RuleBox frame around the shame text, which the text
        // measurement alone does not include.
        val shameChromePx = with(density) { 40.dp.roundToPx() }
        val items = buildList<ChroItem> {
            paginate(card.story, body, measurer, maxW, maxH).forEach { add(ChroItem.Para(it)) }
            if (card.facts.isNotEmpty()) {
                add(ChroItem.Heading(factsTitle))
                card.facts.forEach { add(ChroItem.Fact(it)) }
            }
            card.shameMoment?.let { add(ChroItem.Shame(it)) }
        }
        val out = mutableListOf<List<ChroItem>>()
        var cur = mutableListOf<ChroItem>(); var used = 0
        items.forEach { item ->
            val h = when (item) {
                is ChroItem.Para -> chronicleBodyHeight(measurer, item.text, body, maxW)
                is ChroItem.Heading -> chronicleBodyHeight(measurer, item.text, heading, maxW)
                is ChroItem.Fact -> chronicleBodyHeight(measurer, item.text, small, maxW - indentPx)
                is ChroItem.Shame -> chronicleBodyHeight(measurer, item.text, small, maxW - indentPx) + shameChromePx
            } + gapPx
            // Break only when the current page already holds something, so an item taller than
            // maxH gets a page of its own instead of producing an empty page.
            if (used + h > maxH && cur.isNotEmpty()) { out += cur; cur = mutableListOf(); used = 0 }
            cur += item; used += h
        }
        if (cur.isNotEmpty()) out += cur
        // With an empty story, no facts and no shame moment there are no items, so one page is
        // forced; this keeps pages.first() and the page counter valid.
        if (out.isEmpty()) out += listOf(ChroItem.Para(card.story))
        out
    }
    // Keyed on the page count, so the caller is told again only when that count changes.
    LaunchedEffect(pages.size) { onPages(pages.size) }
    // A page index past the end, for example after a resize lowers the page count, falls back to
    // the first page.
    val shown = pages.getOrElse(page) { pages.first() }
    val last = page >= pages.size - 1
    Column(Modifier.fillMaxSize().clickable(onClick = { onTap(pages.size) }), Arrangement.Top, Alignment.Start) {
        shown.forEach { item ->
            when (item) {
                is ChroItem.Para -> Text(
                    item.text, Modifier.padding(top = 6.dp), color = c.ink, style = body,
                )
                is ChroItem.Heading -> Text(
                    item.text, Modifier.padding(top = 12.dp), color = c.ink, style = heading,
                )
                is ChroItem.Fact -> Row(
                    Modifier.padding(top = 4.dp), Arrangement.Start, Alignment.Top,
                ) {
                    // 镀金 ◆
                    Canvas(Modifier.size(10.dp).padding(top = 2.dp)) {
                        val cx = size.width / 2f; val cy = size.height / 2f
                        val r = size.minDimension / 2f
                        val path = Path().apply {
                            moveTo(cx, cy - r); lineTo(cx + r, cy)
                            lineTo(cx, cy + r); lineTo(cx - r, cy); close()
                        }
                        drawPath(path, c.goldInk)
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(item.text, color = c.ink, style = small)
                }
                is ChroItem.Shame -> Box(
                    Modifier.padding(top = 14.dp), contentAlignment = Alignment.TopStart,
                ) {
                    RuleBox(
                        stringResource(Res.string.chronicle_shame), color = c.bloodInk,
                    ) {
                        // The end padding keeps the text clear of the wax seal drawn at the
                        // top-end corner.
                        Text(item.text, Modifier.padding(end = 20.dp),
                            color = c.ink, style = small, fontStyle = FontStyle.Italic)
                    }
                    WaxSeal(Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 4.dp))
                }
            }
        }
        // This spacer takes the leftover height, pushing the stamp and page counter to the bottom.
        Spacer(Modifier.weight(1f))
        if (last) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                StampText(
                    stringResource(Res.string.chronicle_stamp),
                    color = c.bloodInk.copy(alpha = 0.8f), rotation = -8f,
                )
            }
        }
        // The counter reads like "2/3" and appears only when there is more than one page.
        if (pages.size > 1) {
            Text(
                "${page + 1}/${pages.size}  " + stringResource(
                    if (last) Res.string.chronicle_reread else Res.string.stage_more_hint
                ),
                Modifier.padding(top = 4.dp), color = c.inkSoft,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
