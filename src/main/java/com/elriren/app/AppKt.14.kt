package com.elriren.app

import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints

// Pixel height of the text laid out at the given width (at least 1 px wide).
private fun chronicleBodyHeight(
    measurer: TextMeasurer,
    text: String,
    style: TextStyle,
    width: Int,
): Int =
    measurer.measure(text = text, style = style,
        constraints = Constraints(maxWidth = width.coerceAtLeast(1)))
        .size.height

/**
 * Passes the page count rather than a page index to onTap; an empty list passes 0.
 */
private fun chronicleBodyOnTap(onTap: (Int) -> Unit, pages: List<String>) =
    onTap(pages.size)
