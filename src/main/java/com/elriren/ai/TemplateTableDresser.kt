package com.elriren.ai

import com.elriren.narrate.FrenchText

/** Substitutes values into the authored entry — no model call. */
class TemplateTableDresser : TableDresser {
    /**
     * Unlike scene narration, no sentence limit is applied here; the entry keeps its full length.
     */
    override fun dress(request: TableDressRequest): String =
        FrenchText.substitute(request.entryText, request.values)
}
