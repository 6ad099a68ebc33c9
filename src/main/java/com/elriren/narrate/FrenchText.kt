package com.elriren.narrate

import java.util.Locale

/**
 * French grammar helpers for the narrator.
 *
 * Substituted values merge with a preceding "de" or "à": de + le/les becomes
 * du/des, à + le/les becomes au/aux, and "de" before a vowel-initial value
 * becomes d'.
 */
object FrenchText {
    /**
     * Only lowercase letters and underscores form a slot name, so "{Name}" is copied through
     * untouched.
     */
    private val PLACEHOLDER = Regex("\\{([a-z_]+)\\}")

    // Initial letters that turn "de" into d'; h is always included.
    private val VOWELS = setOf('a', 'e', 'i', 'o', 'u', 'y', 'h', 'à', 'â', 'ä', 'é', 'è', 'ê', 'ë', 'î', 'ï', 'ô', 'ö', 'ù', 'û', 'ü')

    /** Comparison clauses (comme…, on aurait dit…, tel un…), removed up to the end of their sentence. */
    private val COMPARISON = Regex(
        """\s*,?\s+(?:comme\b|on aurait dit\b|tel(?:le)?s? un\b)[^.!?…]*""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Removing a clause can leave "court ." behind; this pulls the punctuation back, so "Il court
     * comme le vent." becomes "Il court."
     */
    private val SPACE_BEFORE_PUNCT = Regex("""\s+([.…])""")

    fun stripComparisons(text: String): String =
        COMPARISON.replace(text, "").replace(SPACE_BEFORE_PUNCT, "$1").trim()

    /**
     * Drop the narration's final sentence when it matches any recent closing,
     * compared by letters and digits only, ignoring case.
     */
    fun dropRepeatedClosing(text: String, recentClosings: Collection<String>): String {
        if (recentClosings.isEmpty()) return text.trim()
        val trimmed = text.trim()
        val last = lastSentenceStart(trimmed)
        if (last <= 0) return trimmed // single sentence: dropping it would leave nothing
        val closing = trimmed.substring(last).trim()
        // Both sides are normalised, so "La porte grince !" matches "la porte grince".
        val recent = recentClosings.map(::normalizeClosing).toSet()
        if (normalizeClosing(closing) in recent) {
            return trimmed.substring(0, last).trim()
        }
        return trimmed
    }

    /** The final sentence (the "closing" dropRepeatedClosing checks). */
    fun lastSentence(text: String): String {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return ""
        return trimmed.substring(lastSentenceStart(trimmed)).trim()
    }

    // Start offset of the final sentence: just past the last `[.!?…] `.
    private fun lastSentenceStart(text: String): Int {
        // Scanning from length - 2 keeps text[i + 1] in range; punctuation not followed by a
        // space, as in "3.5", never ends a sentence.
        for (i in text.length - 2 downTo 0) {
            if (text[i] in ".!?…" && text[i + 1] == ' ') return i + 2
        }
        return 0
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the device locale.
     */
    private fun normalizeClosing(text: String): String =
        text.lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

    private fun startsWithVowel(text: String): Boolean =
        text.isNotEmpty() && text[0].lowercaseChar() in VOWELS

    // Whether "prefix" ends with the whole word "word", not a tail of some
    // longer word ("… de " counts, "monde " does not).
    private fun endsWithWord(prefix: String, word: String): Boolean {
        if (!prefix.endsWith(word)) return false
        // A negative index means the word starts the prefix, which also counts as whole.
        val before = prefix.length - word.length - 1
        return before < 0 || !prefix[before].isLetter()
    }

    /** Substitute placeholder values into a template, fixing up de/à + article contractions. */
    fun substitute(template: String, values: Map<String, String>): String {
        val out = StringBuilder()
        var pos = 0
        for (match in PLACEHOLDER.findAll(template)) {
            var prefix = template.substring(pos, match.range.first)
            pos = match.range.last + 1
            val raw = values[match.groupValues[1]]
            if (raw == null) {
                out.append(prefix).append(match.value) // unknown slot: leave visible
                continue
            }
            var value = raw
            if (endsWithWord(prefix, "de ") || endsWithWord(prefix, "De ")) {
                val capital = prefix.endsWith("De ")
                when {
                    value.startsWith("le ") -> {
                        // Removes the "de " the contracted value now replaces, e.g. "de " + "le
                        // roi" gives "du roi".
                        prefix = prefix.dropLast(3)
                        value = (if (capital) "Du " else "du ") + value.removePrefix("le ")
                    }
                    value.startsWith("les ") -> {
                        prefix = prefix.dropLast(3)
                        value = (if (capital) "Des " else "des ") + value.removePrefix("les ")
                    }
                    startsWithVowel(value) -> {
                        prefix = prefix.dropLast(3)
                        // "de " + "épée" gives "d'épée"; since h is in VOWELS, "de " + "herbe"
                        // gives "d'herbe".
                        value = (if (capital) "D'" else "d'") + value
                    }
                }
            } else if (endsWithWord(prefix, "à ") || endsWithWord(prefix, "À ")) {
                // Merge only in the le/les case; a vowel-initial "à" (à Alger) is correct as is.
                val capital = prefix.endsWith("À ")
                when {
                    value.startsWith("le ") -> {
                        prefix = prefix.dropLast(2)
                        value = (if (capital) "Au " else "au ") + value.removePrefix("le ")
                    }
                    value.startsWith("les ") -> {
                        prefix = prefix.dropLast(2)
                        value = (if (capital) "Aux " else "aux ") + value.removePrefix("les ")
                    }
                }
            }
            // Capitalise a value that opens a sentence.
            val textBefore = (out.toString() + prefix).trimEnd()
            if ((textBefore.isEmpty() || textBefore.last() in ".!?…") && value.isNotEmpty()) {
                value = value[0].uppercaseChar() + value.substring(1)
            }
            out.append(prefix).append(value)
        }
        // Copies the text after the last placeholder, or the whole template when it has none.
        out.append(template.substring(pos))
        return out.toString()
    }
    fun clampSentences(text: String, maxSentences: Int): String {
        var count = 0
        var i = 0
        while (i < text.length) {
            val c = text[i]
            // Counts "A. B. C." as three sentences; with maxSentences 2 it returns "A. B.", and a
            // value of 0 or less still keeps the first sentence.
            if (c in ".!?…" && (i == text.lastIndex || text[i + 1] == ' ' || text[i + 1] in "»”")) {
                count++
                if (count >= maxSentences && i < text.lastIndex) {
                    var j = i + 1
                    // A closing guillemet, alone or after a space, stays with the sentence it
                    // closes.
                    if (j + 1 < text.length && text[j] == ' ' && text[j + 1] in "»”") {
                        j += 2
                    } else if (j < text.length && text[j] in "»”") {
                        j += 1
                    }
                    return if (j >= text.length) text else text.substring(0, j)
                }
            }
            i++
        }
        return text
    }
}
