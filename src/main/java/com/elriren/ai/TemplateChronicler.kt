/*
 * Builds a chronicle card from a journal: up to three entries tagged victory, exploit or success
 * become facts, the first catastrophe entry becomes the shame line, and the story ends with the
 * ending text.
 */
package com.elriren.ai

class TemplateChronicler : Chronicler {
    override fun chronicle(request: ChronicleRequest): ChronicleCard {
        val highlights = request.journal.filter { it.tags.any { tag -> tag == "victory" || tag == "exploit" || tag == "success" } }
        val facts = highlights.take(3).map { it.text }
        // Null when no entry has that tag, which drops the murmur sentence.
        val shame = request.journal.firstOrNull { it.tags.contains("catastrophe") }?.text

        val story = buildString {
            append("La chronique retiendra que ${request.heroName} a affronté « ${request.crisisTitle} ». ")
            // The trailing space is added only when facts exist.
            if (facts.isNotEmpty()) append(facts.joinToString(" ")).also { append(" ") }
            if (shame != null) append("On murmure aussi ceci : $shame ")
            append(request.endingText)
        }
        return ChronicleCard(request.crisisTitle, facts, shame, story)
    }
}
