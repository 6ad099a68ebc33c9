package com.elriren.engine

/**
 * Règlement de la répartition en fin de scénario : l'or, puis les objets.
 *
 * Le seul hasard est reçu sous [Rng].
 */
object Dispatch {

    // ------------------------------------------------------------------
    // L'or de scène — largesse, rançon, partage.
    // ------------------------------------------------------------------

    /** La largesse d'une scène vaincue : 5 × menace. */
    fun spoilsGold(menace: Int): Int { requireMenace(menace); return menace * Tunables.SPOILS_GOLD_PER_MENACE }

    /** La rançon d'un ennemi épargné : 8 × menace. */
    fun ransomGold(menace: Int): Int { requireMenace(menace); return menace * Tunables.RANSOM_GOLD_PER_MENACE }

    /**
     * L'or qu'une sortie rapporte à la bourse de la scène :
     *  - VANQUISHED donne la largesse ; épargné, il donne la rançon.
     *  - ACCIDENT donne la largesse.
     *  - NEUTRALIZED ne donne qu'une part de la largesse.
     *  - ENEMY_FLED ne donne que la part de fuite de la largesse.
     *  - TAKEN, ROUT et ROUT_FORCED ne donnent rien.
     */
    fun purseFor(exit: SceneExit, menace: Int, spared: Boolean = false): Int =
        when (exit) {
            SceneExit.VANQUISHED -> if (spared) ransomGold(menace) else spoilsGold(menace)
            SceneExit.ACCIDENT -> spoilsGold(menace)
            // percentOf truncates toward zero, so a small purse can drop to nothing.
            SceneExit.NEUTRALIZED -> spoilsGold(menace).percentOf(DISPATCH_PARTIAL_PURSE_PERCENT)
            SceneExit.ENEMY_FLED -> spoilsGold(menace).percentOf(DISPATCH_FLED_PURSE_PERCENT)
            SceneExit.TAKEN, SceneExit.ROUT, SceneExit.ROUT_FORCED -> 0
        }

    /**
     * La perte d'une déroute : chacun perd 2 × menace, plafonné à son avoir — on ne
     * prend pas l'or qu'il n'a pas. Ceux qui n'ont rien ne perdent rien, et
     * n'apparaissent donc pas dans la carte des pertes.
     */
    fun routLoss(purses: Map<String, Int>, heroIds: List<String>, menace: Int): DispatchRoutLoss {
        require(menace >= 1) { "Menace invalide : $menace" }
        val stolen = menace * Tunables.ROUT_GOLD_LOSS_PER_MENACE
        // Example: menace 3 takes 6; a purse of 4 loses 4, and an empty or unknown purse is left
        // out of the map. Duplicate heroIds collapse into one entry.
        val lost = heroIds.associateWith { minOf(stolen, purses[it] ?: 0) }.filterValues { it > 0 }
        // Heroes absent from heroIds keep their gold. Only ids already in purses appear in the
        // result.
        val after = purses.mapValues { (id, gold) -> gold - (lost[id] ?: 0) }
        return DispatchRoutLoss(purses = after, lostByHero = lost)
    }

    /**
     * La part minimale d'un participant : 10% de la bourse partagée, sans dépasser
     * son quotient égal.
     */
    fun minimumShare(purse: Int, participants: Int): Int {
        require(purse >= 0) { "une bourse ne peut pas être négative : $purse" }
        require(participants >= 1) { "un partage sans participant n'existe pas" }
        // Example: purse 100 over 12 participants gives min(10, 8) = 8.
        return minOf(purse.percentOf(Tunables.MIN_GOLD_SHARE_PERCENT), purse / participants)
    }

    /**
     * Partage la bourse au prorata des succès de chacun.
     *
     *  - Chacun a droit au plancher de [minimumShare] ; seul le surplus suit les succès.
     *    Si personne n'a de succès, tous pèsent également.
     *  - Le reliquat d'arrondi va aux plus hauts poids ; à égalité, par [Rng].
     *    Rien ne disparaît.
     *
     * [participants] est l'ordre canonique des héros : il fixe l'usage du Rng.
     * [successesByHero] : les héros absents et les entrées négatives comptent zéro.
     */
    fun splitGold(
        purse: Int,
        participants: List<String>,
        successesByHero: Map<String, Int>,
        rng: Rng,
    ): DispatchGoldSplit {
        require(participants.isNotEmpty()) { "une scène sans participant ne partage rien" }
        require(participants.distinct().size == participants.size) { "un héros ne participe qu'une fois : $participants" }

        // Validates purse >= 0 before any sharing.
        val floorShare = minimumShare(purse, participants.size)
        var weights = participants.associateWith { maxOf(successesByHero[it] ?: 0, 0) }
        // Aucun succès : tous participent à égalité.
        if (weights.values.sum() == 0) weights = participants.associateWith { 1 }

        val totalWeight = weights.values.sum()
        // This is never negative, because floorShare is at most purse / participants.size.
        val surplus = purse - participants.size * floorShare
        val shares = LinkedHashMap<String, Int>()
        for (id in participants) {
            // Integer division truncates, so coins can be left over. Example: purse 100, weights
            // 2/1/0, floor 10, surplus 70, total weight 3 gives 56/33/10, which is 99, so one coin
            // is left.
            shares[id] = weights.getValue(id) * surplus / totalWeight + floorShare
        }

        // Each truncation loses less than one coin, so the leftover is at least zero and below
        // participants.size. Nobody gains more than one coin from it.
        val leftover = purse - shares.values.sum()
        handOutLeftovers(shares, participants, weights, leftover, rng)

        return DispatchGoldSplit(purse = purse, minimumShare = floorShare, shares = shares.toMap())
    }

    /** Distribue le reliquat, une pièce chacun, aux plus hauts poids ; à égalité, par [rng]. */
    private fun handOutLeftovers(
        shares: MutableMap<String, Int>,
        participants: List<String>,
        weights: Map<String, Int>,
        leftover: Int,
        rng: Rng,
    ) {
        if (leftover <= 0) return
        // groupBy keeps the canonical participant order inside each group, so the shuffle input
        // and the Rng draws are reproducible.
        val groups = participants.groupBy { weights.getValue(it) }
        var remaining = leftover
        for ((_, group) in groups.entries.sortedByDescending { it.key }) {
            if (remaining <= 0) return
            // A group that fits the remainder whole consumes no roll; the Rng is only drawn for
            // the one group that is split.
            val winners = if (remaining >= group.size) group else seededShuffle(group, rng).take(remaining)
            for (id in winners) shares[id] = shares.getValue(id) + 1
            remaining -= winners.size
        }
    }

    /** Crédite les parts aux bourses ; un héros sans part garde son avoir. */
    fun creditGold(purses: Map<String, Int>, split: DispatchGoldSplit): Map<String, Int> {
        val credited = purses.toMutableMap()
        // A hero with a share but no entry in purses starts from zero.
        for ((heroId, gain) in split.shares) credited[heroId] = (credited[heroId] ?: 0) + gain
        return credited
    }

    /** L'or ne se transporte pas d'un scénario au suivant : toutes les bourses à zéro. */
    fun clearGoldAtEndOfStory(purses: Map<String, Int>): Map<String, Int> =
        purses.mapValues { 0 }

    fun isEligible(offer: DispatchItemOffer, candidate: DispatchCandidate): Boolean {
        if (candidate.classId in offer.forbiddenClasses) return false
        return offer.tags.none { it in candidate.classForbiddenItemTags }
    }

    // ------------------------------------------------------------------
    // Les objets — au moins équipé, sans tirage sauf égalité.
    // ------------------------------------------------------------------

    /**
     * Attribue un objet ramassé sur une scène.
     *
     * Ordre des critères :
     *  1. L'éligibilité : classe non interdite par l'objet, et aucun tag de l'objet
     *     interdit à la classe.
     *  2. Le moins équipé : la plus faible valeur portée.
     *  3. Le plus de succès.
     *  4. Le découvreur.
     *  5. Un tirage par [rng].
     *
     * Si personne n'est éligible, l'objet n'a pas de porteur et l'attribution le dit.
     */
    fun awardItem(
        offer: DispatchItemOffer,
        candidates: List<DispatchCandidate>,
        rng: Rng,
        discovererId: String? = null,
    ): DispatchItemAward {
        // Duplicates would make the shortlists and the draw count one hero twice.
        require(candidates.distinctBy { it.heroId }.size == candidates.size) {
            "un héros ne concourt qu'une fois pour un objet"
        }

        val eligible = candidates.filter { isEligible(offer, it) }
        if (eligible.isEmpty()) {
            return DispatchItemAward(itemId = offer.itemId, heroId = null, tieBreak = DispatchTieBreak.NO_ELIGIBLE_HERO)
        }

        // Safe because eligible is non-empty here.
        val poorest = eligible.minOf { it.carriedValue }
        val shortlist = eligible.filter { it.carriedValue == poorest }
        if (shortlist.size == 1) {
            return DispatchItemAward(offer.itemId, shortlist.single().heroId, DispatchTieBreak.LEAST_EQUIPPED)
        }

        val busiest = shortlist.maxOf { it.successes }
        val shortlist2 = shortlist.filter { it.successes == busiest }
        if (shortlist2.size == 1) {
            return DispatchItemAward(offer.itemId, shortlist2.single().heroId, DispatchTieBreak.MOST_SUCCESSES)
        }

        // The discoverer wins only if still tied at this stage. A null discovererId matches nobody
        // and falls through to the draw.
        val discoverer = shortlist2.firstOrNull { it.heroId == discovererId }
        if (discoverer != null) {
            return DispatchItemAward(offer.itemId, discoverer.heroId, DispatchTieBreak.DISCOVERER)
        }
        // Same 1-based roll as the shuffle: roll(n) - 1 indexes the shortlist.
        val winner = shortlist2[rng.roll(shortlist2.size) - 1]
        return DispatchItemAward(offer.itemId, winner.heroId, DispatchTieBreak.SEEDED_DRAW)
    }

    /**
     * Distribue une série d'objets **un à la fois** : la valeur de chaque objet attribué
     * s'ajoute à ce que porte son porteur avant l'objet suivant.
     */
    fun awardItems(
        offers: List<DispatchItemOffer>,
        candidates: List<DispatchCandidate>,
        rng: Rng,
        discovererId: String? = null,
    ): List<DispatchItemAward> {
        var running = candidates
        return offers.map { offer ->
            val award = awardItem(offer, running, rng, discovererId)
            val winner = award.heroId
            if (winner != null) {
                running = running.map {
                    // The next offer sees this winner as more equipped, which spreads a series of
                    // items across heroes.
                    if (it.heroId == winner) it.copy(carriedValue = it.carriedValue + offer.goldValue) else it
                }
            }
            award
        }
    }

    // ------------------------------------------------------------------
    // Primitives.
    // ------------------------------------------------------------------

    /** Part entière d'un pourcentage, arrondie vers zéro. */
    private fun Int.percentOf(percent: Int): Int = this * percent / 100

    /** Mélange rejouable : à chaque pas, la Rng dit lequel sort. */
    private fun seededShuffle(ids: List<String>, rng: Rng): List<String> {
        val pool = ids.toMutableList()
        val out = ArrayList<String>()
        while (pool.isNotEmpty()) {
            // The index is roll minus one, so roll(n) is expected in 1..n. The last element is
            // taken without a draw.
            val i = if (pool.size == 1) 0 else rng.roll(pool.size) - 1
            out += pool.removeAt(i)
        }
        return out
    }

    private fun requireMenace(menace: Int) {
        // The accepted menace band is 1 to 5.
        require(menace in 1 until 6) { "Menace hors bande : $menace" }
    }
}

/**
 * La part de sa bourse, en pour cent, qui se rapporte à un personnage en fuite.
 */
const val DISPATCH_FLED_PURSE_PERCENT = Tunables.FLED_PURSE_PERCENT

/**
 * La part de la bourse, en pour cent, prise lors d'une perte partielle.
 */
const val DISPATCH_PARTIAL_PURSE_PERCENT = Tunables.PARTIAL_PURSE_PERCENT
