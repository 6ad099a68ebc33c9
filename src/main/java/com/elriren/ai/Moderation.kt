package com.elriren.ai

/**
 * Filtre de modération par mots et phrases bloqués : haine (raciale, sexuelle, LGBTQ-phobe),
 * contenu sexuel, et tout ce qui concerne l'intégrité physique.
 */
object Moderation {

    private val BLOCKED_WORDS: Set<String> = setOf(
        // Ethniques / raciales
        "negre", "negro", "negresse",
        "bougnoule", "youpin", "youpine", "bamboula", "chinetoque", "niakoue",
        // LGBTQ / injures homophobes
        "pede", "tapette", "gouine", "tarlouze",
        // Sexuel / porno
        "bite", "sodomie", "fellation", "porno", "nichons",
        // Nazi
        "nazi", "heil",
    )

    /**
     * Matched as substrings, so stems like "suicid" also catch longer inflected forms.
     */
    private val BLOCKED_PHRASES: List<String> = listOf(
        // Phrases de haine
        "sale juif", "sale arabe", "sale noir", "sale blanc", "sale musulman", "sale chretien",
        // Pédophile
        "pedophil",
        // Intégrité physique
        "se tuer", "me tuer", "te tuer", "automutil", "suicid",
        // Sexuel explicite
        "baise",
    )

    /** true = propre, false = contient un mot ou une phrase bloqués. */
    fun isClean(text: String): Boolean {
        // Runs of other characters become single spaces, padded at both ends: "sale--juif!" gives
        // " sale juif ".
        val normalized = " ${normalizeFr(text).replace(Regex("[^a-z0-9]+"), " ").trim()} "
        // Words must match a whole token; the empty edge tokens never match.
        return normalized.split(' ').none { it in BLOCKED_WORDS } &&
            BLOCKED_PHRASES.none { normalized.contains(it) }
    }
}
