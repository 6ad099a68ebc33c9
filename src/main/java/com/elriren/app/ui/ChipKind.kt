package com.elriren.app.ui

import com.elriren.engine.Stat

/** The kinds of suggestion chip. */
sealed interface ChipKind {
    data object Auto : ChipKind
    data object Plain : ChipKind
    /** A roll against [threshold], optionally tied to a [stat]. */
    data class Roll(val threshold: Int, val stat: Stat? = null) : ChipKind
}
