package com.elriren.engine

/** Usage, domaines et offres de compétences. */
object Skills {
    /** Une compétence connue, possédée, dont la fenêtre d'usage n'est pas épuisée. */
    fun canUse(usage: SkillUsage, skillId: String, catalog: SkillCatalog, owned: Set<String>): Boolean =
        outcomeOf(usage, skillId, catalog, owned) == SkillUse.Outcome.SPENT

    /** Dépense une compétence : un usage de plus dans la scène et dans la session. */
    fun use(usage: SkillUsage, skillId: String, catalog: SkillCatalog, owned: Set<String>): SkillUse {
        val outcome = outcomeOf(usage, skillId, catalog, owned)
        if (outcome != SkillUse.Outcome.SPENT) return SkillUse(usage, outcome)
        val spent = usage.copy(
            usesThisScene = usage.usesThisScene + (skillId to usage.sceneUses(skillId) + 1),
            usesThisSession = usage.usesThisSession + (skillId to usage.sessionUses(skillId) + 1),
        )
        return SkillUse(spent, outcome)
    }

    private fun outcomeOf(usage: SkillUsage, skillId: String, catalog: SkillCatalog, owned: Set<String>): SkillUse.Outcome {
        val info = catalog.info(skillId) ?: return SkillUse.Outcome.REFUSED_UNKNOWN
        if (skillId !in owned) return SkillUse.Outcome.REFUSED_NOT_OWNED
        val free = when (info.frequency) {
            Frequency.AT_WILL -> true
            Frequency.PER_SCENE -> usage.sceneUses(skillId) == 0
            Frequency.PER_SESSION -> usage.sessionUses(skillId) == 0
        }
        return if (free) SkillUse.Outcome.SPENT else SkillUse.Outcome.REFUSED_ALREADY_USED
    }

    /** Les domaines de spécialité que donnent les compétences possédées. */
    fun heldDomains(owned: Set<String>, catalog: SkillCatalog): Set<String> =
        owned.mapNotNull { catalog.info(it)?.domainTag }.toSet()

    /**
     * Tire [Tunables.SKILL_OFFERS_PER_LEVEL_UP] compétences des paliers ouverts à [level] : le palier
     * 1 toujours, le suivant une fois dépassé le niveau maximal du précédent. Ni les compétences
     * possédées ni celles trop souvent refusées ne reviennent.
     */
    fun levelUpOffer(
        level: Int,
        pools: Map<Int, List<String>>,
        owned: Set<String>,
        refusals: SkillRefusals,
        rng: Rng,
    ): SkillOffer {
        val tiers = (1..Tunables.SKILL_TIER_COUNT).filter { it == 1 || level > Tunables.SKILL_TIER_MAX_LEVEL[it - 2] }
        val candidates = tiers.flatMap { pools[it].orEmpty() }
            .distinct()
            .filter { it !in owned && !refusals.isExcluded(it) }
            .toMutableList()
        val drawn = mutableListOf<String>()
        while (drawn.size < Tunables.SKILL_OFFERS_PER_LEVEL_UP && candidates.isNotEmpty()) {
            drawn += candidates.removeAt(rng.roll(candidates.size) - 1)
        }
        return SkillOffer(drawnSkillIds = drawn)
    }

    /** Chaque compétence offerte et non choisie compte un refus de plus. */
    fun recordRefusals(refusals: SkillRefusals, offer: SkillOffer, chosenSkillId: String?): SkillRefusals =
        SkillRefusals(
            offer.allSkillIds.filter { it != chosenSkillId }.fold(refusals.countsBySkillId) { counts, id ->
                counts + (id to (counts[id] ?: 0) + 1)
            },
        )

    /** Fin de scène : les usages de la scène repartent à zéro. */
    fun onSceneEnd(usage: SkillUsage): SkillUsage = usage.copy(usesThisScene = emptyMap())

    /** Fin de session : tous les usages repartent à zéro. */
    fun onSessionEnd(usage: SkillUsage): SkillUsage = SkillUsage()
}
