package com.elriren.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/** Draws a humanoid figure: legs, body, arms, head, and the extras that match its tags. */
private fun DrawScope.drawHumanoid(tags: List<String>, fill: Color, outline: Color, colors: ElrirenColors) {
    // Every coordinate is a fraction of the canvas, so the figure scales with it. Radii and line
    // widths follow the width only, so a non-square canvas stretches the layout but not the head.
    val w = size.width
    val h = size.height
    val stroke = Stroke(width = w * 0.03f)

    // ---- Measures ----
    val isBoss = tags.contains("boss")
    val isDwarf = tags.contains("dwarf")
    // On a 100-wide canvas the head radius is 15 for a boss and 14 otherwise.
    val headR = w * (if (isBoss) 0.15f else 0.14f)
    val headC = Offset(w * 0.5f, h * (if (isDwarf) 0.28f else 0.22f))
    // The body starts inside the head circle so no gap shows at the neck. With w = h = 100 and no
    // tags this is 22 + 14 × 0.9 = 34.6.
    val bodyTop = headC.y + headR * 0.9f
    val bodyBottom = h * (if (isDwarf) 0.74f else 0.72f)
    // This is half the body's bottom width; the top edge uses 0.8 of it to form the trapezoid,
    // e.g. 17 at the bottom and 13.6 at the top for w = 100.
    val bodyHalf = w * (if (isBoss) 0.22f else 0.17f)

    // Cloak for the brigand and bosses, drawn first so it sits behind the body.
    if (tags.contains("brigand-du-dimanche") || isBoss) {
        val cloak = Path().apply {
            moveTo(w * 0.5f, bodyTop)
            lineTo(w * 0.12f, h * 0.80f)
            lineTo(w * 0.88f, h * 0.80f)
            close()
        }
        drawPath(cloak, colors.bindingRed)
        drawPath(cloak, outline, style = stroke)
    }

    // ---- Legs ----
    drawLine(outline, Offset(w * 0.42f, bodyBottom), Offset(w * 0.36f, h * 0.95f), w * 0.07f)
    // The legs are drawn before the body so the body covers their upper ends.
    drawLine(outline, Offset(w * 0.58f, bodyBottom), Offset(w * 0.64f, h * 0.95f), w * 0.07f)

    // ---- Trapezoid body ----
    val body = Path().apply {
        moveTo(w * 0.5f - bodyHalf * 0.8f, bodyTop)
        lineTo(w * 0.5f + bodyHalf * 0.8f, bodyTop)
        lineTo(w * 0.5f + bodyHalf, bodyBottom)
        lineTo(w * 0.5f - bodyHalf, bodyBottom)
        close()
    }
    drawPath(body, fill)
    drawPath(body, outline, style = stroke)

    // Anselme: a bone-coloured rectangle over the body.
    if (tags.contains("anselme")) {
        drawRect(
            colors.bone,
            Offset(w * 0.5f - bodyHalf * 0.6f, bodyTop + (bodyBottom - bodyTop) * 0.35f),
            Size(bodyHalf * 1.2f, (bodyBottom - bodyTop) * 0.6f),
        )
    }

    // ---- Arms ----
    drawLine(outline, Offset(w * 0.5f - bodyHalf * 0.8f, bodyTop + h * 0.04f), Offset(w * 0.22f, h * 0.55f), w * 0.06f)
    // The arms start at the trapezoid's top corners, so they follow bodyHalf. The left arm ends at
    // (0.22w, 0.55h), where every prop below is anchored.
    drawLine(outline, Offset(w * 0.5f + bodyHalf * 0.8f, bodyTop + h * 0.04f), Offset(w * 0.78f, h * 0.52f), w * 0.06f)

    // ---- Head + eye ----
    drawCircle(fill, headR, headC)
    drawCircle(outline, headR, headC, style = stroke)
    drawCircle(outline, w * 0.02f, Offset(headC.x + headR * 0.45f, headC.y - headR * 0.1f)) // single eye

    if (isDwarf) {
        // Beard: a triangle of parchment under the chin.
        val beard = Path().apply {
            moveTo(headC.x - headR * 0.9f, headC.y + headR * 0.2f)
            lineTo(headC.x + headR * 0.9f, headC.y + headR * 0.2f)
            // The tip sits 2.2 radii below the head centre, past the chin, so the beard overlaps
            // the top of the body.
            lineTo(headC.x, headC.y + headR * 2.2f)
            close()
        }
        drawPath(beard, colors.parchmentShadow)
    }

    if (tags.contains("brigand-du-dimanche")) {
        // A slanted stripe across the lower face.
        drawLine(outline, Offset(headC.x - headR * 0.7f, headC.y + headR * 0.45f), Offset(headC.x + headR * 0.7f, headC.y + headR * 0.3f), w * 0.04f)
    }

    if (tags.contains("gobelin-stagiaire")) {
        // Pointed ears: two small scalene triangles on either side of the head.
        val earL = Path().apply { moveTo(headC.x - headR, headC.y); lineTo(headC.x - headR * 2.1f, headC.y - headR * 0.6f); lineTo(headC.x - headR * 0.8f, headC.y - headR * 0.6f); close() }
        // Both inner corners lie on the head circle (0.8² + 0.6² = 1), so the ear meets the head
        // with no gap.
        drawPath(earL, fill)
        val earR = Path().apply { moveTo(headC.x + headR, headC.y); lineTo(headC.x + headR * 2.1f, headC.y - headR * 0.6f); lineTo(headC.x + headR * 0.8f, headC.y - headR * 0.6f); close() }
        drawPath(earR, fill)
    }

    // ---- Headgear, first matching tag wins ----
    if (tags.contains("mage")) {
        // The else-if order means "mage" beats "thief", "barbarian", "grimbert" and "grattepin"
        // when a figure has several of these tags.
        val hat = Path().apply {
            moveTo(headC.x - headR * 1.3f, headC.y - headR * 0.6f)
            lineTo(headC.x + headR * 1.3f, headC.y - headR * 0.6f)
            lineTo(headC.x + headR * 0.3f, headC.y - headR * 2.6f)
            close()
        }
        drawPath(hat, colors.arcane)
        drawPath(hat, outline, style = stroke)
    } else if (tags.contains("thief")) {
        // Angles run clockwise from the positive x axis, so a 180° start and 180° sweep fill the
        // upper half-disc.
        drawArc(
            colors.inkSoft,
            startAngle = 180f, sweepAngle = 180f, useCenter = true,
            topLeft = Offset(headC.x - headR * 1.15f, headC.y - headR * 1.15f),
            size = Size(headR * 2.3f, headR * 2.3f),
        ) // hood
    } else if (tags.contains("barbarian")) {
        drawRect(colors.bindingRed, Offset(headC.x - headR, headC.y - headR * 0.55f), Size(headR * 2f, headR * 0.3f)) // headband
    } else if (tags.contains("grimbert")) {
        drawRect(colors.inkSoft, Offset(headC.x - headR * 0.9f, headC.y - headR * 2.0f), Size(headR * 1.8f, headR * 1.1f)) // top hat (barely)
    } else if (tags.contains("grattepin")) {
        drawArc(colors.bone, startAngle = 180f, sweepAngle = 180f, useCenter = true, topLeft = Offset(headC.x - headR * 1.2f, headC.y - headR * 1.2f), size = Size(headR * 2.4f, headR * 2.4f)) // bald dome
    }

    // ---- Prop (left arm) ----
    if (tags.contains("barbarian")) { // axe: wooden handle and stone blade
        // Props follow their own order, so a figure tagged both "barbarian" and "mage" wears the
        // hat but holds the axe.
        drawLine(colors.plankLight, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.14f, h * 0.18f), w * 0.04f) // handle
        // The blade starts at the handle's top end (0.14w, 0.18h), so the two must move together.
        val bottle = Path().apply { moveTo(w * 0.14f, h * 0.18f); lineTo(w * 0.02f, h * 0.24f); lineTo(w * 0.08f, h * 0.36f); lineTo(w * 0.20f, h * 0.30f); close() }
        drawPath(bottle, colors.stone)
    } else if (tags.contains("mage")) {
        drawLine(colors.plankLight, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.20f, h * 0.10f), w * 0.035f) // staff
        drawCircle(colors.arcane, w * 0.05f, Offset(w * 0.20f, h * 0.10f)) // gem
    } else if (tags.contains("thief")) {
        drawLine(colors.stone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.10f, h * 0.42f), w * 0.035f) // dagger
    } else if (tags.contains("grimbert")) {
        drawLine(colors.bone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.12f, h * 0.36f), w * 0.02f) // pen
    } else if (tags.contains("anselme")) {
        drawRect(colors.plankLight, Offset(w * 0.12f, h * 0.50f), Size(w * 0.14f, w * 0.14f)) // box
    } else if (tags.contains("gobelin-stagiaire")) {
        drawRect(colors.bone, Offset(w * 0.10f, h * 0.48f), Size(w * 0.16f, w * 0.20f)) // file
        drawRect(outline, Offset(w * 0.10f, h * 0.48f), Size(w * 0.16f, w * 0.20f), style = Stroke(width = w * 0.015f))
    } else if (tags.contains("brigand-du-dimanche")) {
        drawLine(colors.stone, Offset(w * 0.22f, h * 0.55f), Offset(w * 0.02f, h * 0.30f), w * 0.03f) // short sword
    }
}
