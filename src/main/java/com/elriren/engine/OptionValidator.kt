package com.elriren.engine

/**
 * Le validateur d'options : une option du générateur n'est jamais exposée si elle
 * viole l'anatomie.
 *
 * Règles : label non vide, sans chiffre, ≤ [LABEL_MAX_CHARS], pas de répétition
 * de label sur la vague, pas d'annexe moteur, `moldId` présent dans les options jouables,
 * stat compatible avec la base, et l'`effect` (grammaire) bien formé et visant une cible
 * autorisée pour son statut.
 *
 * [validateAll] complète les propositions rejetées avec le gabarit de [Options.proposeTemplate].
 */
object OptionValidator {

    /** Borne dure de longueur de label. */
    const val LABEL_MAX_CHARS = 80

    /**
     * Valide une proposition contre le catalogue et la situation de la vague.
     *
     * @param proposed proposition du générateur.
     * @param playable options héroïques réellement jouables.
     * @param catalog statuts connus.
     * @param targetIsMonster la cible côté ennemi est un monstre.
     * @param alreadyUsedLabels labels déjà exposés sur la vague (anti-redondance).
     */
    fun validate(
        proposed: ProposedOption,
        playable: List<WaveOption>,
        catalog: StatusCatalog,
        alreadyUsedLabels: Set<String>,
        targetIsMonster: Boolean = true,
    ): OptionVerdict {
        // The label is trimmed before the length check, so surrounding spaces never count toward
        // LABEL_MAX_CHARS.
        val label = proposed.label.trim()
        if (label.isEmpty() || label.length > LABEL_MAX_CHARS) {
            return OptionVerdict(null, OptionRejection.LABEL_UNUSABLE)
        }
        if (label.any(Char::isDigit)) {
            return OptionVerdict(null, OptionRejection.LABEL_HAS_DIGIT)
        }
        val normalized = alreadyUsedLabels.map(::normalizeLabel)
        // Labels are compared after normalizing both sides, so "Coup d'épée!" collides with "coup
        // dépée". Case, spaces and punctuation never make a label new.
        if (normalizeLabel(label) in normalized.toSet()) {
            return OptionVerdict(null, OptionRejection.LABEL_REPEATED)
        }

        // Une annexe moteur revendiquée via le générateur → toujours rejetée.
        if (EngineMold.fromJsonId(proposed.moldId) != null) {
            // This check comes before the playable lookup, so an annex id is reported as claimed
            // even when it also appears in the playable list.
            return OptionVerdict(null, OptionRejection.ENGINE_ANNEX_CLAIMED)
        }

        // L'option proposée doit correspondre à une entrée jouable.
        val base = playable.firstOrNull { it.moldId == proposed.moldId }
            ?: return OptionVerdict(null, OptionRejection.UNKNOWN_MOLD)

        // Skills et item verbs gardent la stat de la base ; hors universels/improvisation,
        // une stat proposée doit être celle de la base.
        val finalStat = if (base.source == OptionSource.SKILL || base.source == OptionSource.ITEM_VERB) {
            base.stat
        } else {
            proposed.stat ?: base.stat
        }
        // This runs after finalStat is chosen. A skill or item verb proposing a different stat is
        // still rejected here rather than silently corrected. Only universals and improvisation
        // may change the stat.
        if (proposed.stat != null && base.source != OptionSource.UNIVERSAL
            && base.source != OptionSource.IMPROVISATION && proposed.stat != base.stat
        ) {
            return OptionVerdict(null, OptionRejection.STAT_NOT_ALLOWED)
        }

        // Effect (utilité en mots) — grammaire bien formée et statut autorisé pour la cible.
        proposed.effect?.let { eff ->
            if (!eff.isWellFormed()) return OptionVerdict(null, OptionRejection.EFFECT_OUT_OF_GRAMMAR)
            eff.statusId?.let { sid ->
                val info = catalog.info(sid) ?: return OptionVerdict(null, OptionRejection.EFFECT_OUT_OF_GRAMMAR)
                // An enemy-side target counts as a monster only when targetIsMonster is true.
                // Otherwise it takes HERO-scoped statuses and refuses MONSTER-scoped ones.
                val isMonsterTarget = eff.effectiveTarget().isEnemySide && targetIsMonster
                val ok = when (info.appliesTo) {
                    StatusScope.BOTH -> true
                    StatusScope.MONSTER -> isMonsterTarget
                    StatusScope.HERO -> !isMonsterTarget
                }
                if (!ok) return OptionVerdict(null, OptionRejection.STATUS_WRONG_TARGET)
            }
        }

        // Résultat : la base jouable avec le label nettoyé et la stat retenue.
        val option = base.copy(label = label, stat = finalStat)
        return OptionVerdict(option)
    }

    /**
     * Valide une liste de propositions et complète avec un gabarit si besoin.
     * Retourne au plus [count] options validées.
     */
    fun validateAll(
        proposals: List<ProposedOption>,
        playable: List<WaveOption>,
        catalog: StatusCatalog,
        bestStat: Stat,
        rng: Rng,
        count: Int = Options.OPTIONS_PER_WAVE,
        targetIsMonster: Boolean = true,
    ): List<WaveOption> {
        val accepted = mutableListOf<WaveOption>()
        val usedLabels = linkedSetOf<String>()
        proposals.forEach { p ->
            if (accepted.size >= count) return@forEach
            // usedLabels only grows with accepted options, so a rejected proposal never blocks a
            // later one with the same label.
            val v = validate(p, playable, catalog, usedLabels, targetIsMonster)
            v.option?.let {
                accepted += it
                usedLabels += it.label
            }
        }
        if (accepted.size >= count) return accepted.take(count)
        // Complète avec un gabarit sur les options jouables non encore retenues.
        val chosenIds = accepted.map { it.moldId }.toSet()
        // Filler options come from molds not yet accepted. Their labels are not checked against
        // usedLabels.
        val pool = playable.filter { it.moldId !in chosenIds }
        val filler = Options.proposeTemplate(pool, bestStat, rng, count)
        // Accepted options come first, so truncation only ever drops filler.
        return (accepted + filler).take(count)
    }

    private fun normalizeLabel(label: String): String =
        label.lowercase().filter { it.isLetterOrDigit() }
}
