package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elriren.app.ui.ElrirenTheme

private fun paginate(
    text: String,
    style: TextStyle,
    measurer: TextMeasurer,
    maxW: Int,
    maxH: Int,
): List<String> {
    if (text.isEmpty()) return listOf(text)
    // No usable size bound: keep the original single page.
    if (maxW <= 0 || maxH <= 0 || maxH == Int.MAX_VALUE) return listOf(text)
    // Only width is bounded, so every line is laid out and can be counted.
    val layout = measurer.measure(text, style, constraints = Constraints(maxWidth = maxW))
    if (layout.lineCount <= 1) return listOf(text)

    var fit = 0
    for (i in 0 until layout.lineCount) {
        // Line bottoms only grow, so the first line that overflows ends the count.
        if (layout.getLineBottom(i) <= maxH) fit = i + 1 else break
    }
    // Could not prove it fits, or it already does: leave untouched.
    if (fit <= 0 || fit >= layout.lineCount) return listOf(text)

    // Page count is the line count divided by the lines that fit, rounded up; the lines are then
    // shared out across that many pages. For example, 10 lines with 6 fitting gives 2 pages of 5
    // rather than 6 and 4.
    val pages = (layout.lineCount + fit - 1) / fit
    // Spread the lines evenly over the needed number of pages.
    val lp = (layout.lineCount + pages - 1) / pages

    val out = mutableListOf<String>()
    var lo = 0
    var line = lp
    while (line < layout.lineCount && lo < text.length) {
        // The visible end leaves out trailing whitespace, so the next page starts with that
        // whitespace and trim() drops it.
        val start = layout.getLineEnd(line - 1, true)
        // Stops before substring is called with an end at or before its start, which would throw
        // or give an empty page.
        if (start <= lo) break
        out.add(text.substring(lo, start).trim())
        lo = start
        line += lp
    }
    if (lo < text.length) out.add(text.substring(lo).trim())
    // Never returns an empty list; all-blank pages fall back to the whole text.
    return out.filter { it.isNotEmpty() }.ifEmpty { listOf(text) }
}

/**
 * Small, fixed-size parchment chit for a skill: the uppercase effect on one
 * line above the name (two lines max), both elided. Compact sizing shrinks
 * the tag and the name text.
 */
@Composable
fun SkillTag(name: String, effect: String, compact: Boolean = false) {
    val c = ElrirenTheme.colors
    val shape = CutCornerShape(3.dp)
    Column(
        modifier = Modifier
            .width(if (compact) 96.dp else 112.dp)
            .height(if (compact) 46.dp else 60.dp)
            .clip(shape)
            .background(c.parchment)
            .border(1.5.dp, c.binding, shape)
            .padding(horizontal = 6.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            effect.uppercase(),
            color = c.goldInk,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            name,
            color = c.ink,
            style = if (compact) MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 12.sp) else MaterialTheme.typography.labelSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Faint dot marking a fallback value; leaves the slot empty otherwise. */
@Composable
private fun FallbackMark(fallback: Boolean) {
    val c = ElrirenTheme.colors
    // The box is 12dp wide whether or not the dot is drawn.
    Box(
        modifier = Modifier
            .width(12.dp)
            .padding(top = 7.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        if (fallback) Canvas(modifier = Modifier.size(5.dp)) {
            drawCircle(color = c.boneDim.copy(alpha = 0.55f))
        }
    }
}
