package com.elriren.ai

/**
 * Met en forme le texte d'une entrée de table à partir des valeurs fournies.
 */
interface TableDresser {
    /**
     * Returns the finished text for the entry, built from request.values.
     */
    fun dress(request: TableDressRequest): String
}
