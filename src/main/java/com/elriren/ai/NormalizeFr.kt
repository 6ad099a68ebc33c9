/*
 * Lowercases text and folds French accented letters to plain ones, so "Œuvre Été" becomes "euvre
 * ete".
 */
package com.elriren.ai

fun normalizeFr(text: String): String = buildString(text.length) {
    // Lowercasing runs first, so capitals like É fold too.
    for (c in text.lowercase()) {
        append(
            when (c) {
                'é', 'è', 'ê', 'ë', 'œ' -> 'e'
                'à', 'â', 'ä' -> 'a'
                'ù', 'û', 'ü' -> 'u'
                'î', 'ï' -> 'i'
                'ô', 'ö' -> 'o'
                'ç' -> 'c'
                else -> c
            },
        )
    }
}
