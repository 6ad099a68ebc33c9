package com.elriren.engine

/**
 * Règles des compagnons :
 *
 * - les ordres : le compagnon obéit sauf si l'action frotte son défaut ;
 *   le jet du porteur du chapeau peut alors le retenir.
 * - les jets : mode tiré de sa pile de statuts, comme le héros.
 * - les conséquences : blessure et panique ajoutées à sa pile.
 * - le roster : les tombés et le recrutement à la taverne.
 */
object Companions {

    /** Taille de compagnie visée par défaut au recrutement. */
    val SOLO_COMPANION_COUNT = Tunables.SOLO_COMPANION_COUNT

    /** Nombre de tags de friction qu'il faut pour qu'un ordre frotte le
     *  défaut du compagnon. */
    val FRICTION_TAGS_REQUIRED = Tunables.COMPANION_FRICTION_TAGS_REQUIRED

    /**
     * Les tags où l'action du compagnon rentre dans son profil : sa
     * hantise, ou un de ses défauts de classe. Vide si le compagnon n'a
     * aucune hantise.
     */
    fun frictionTags(profile: CompanionProfile, action: CompanionAction): Set<String> {
        // With no disobey tags there is never friction, even if the action carries class flaw
        // tags.
        if (profile.disobeyTags.isEmpty()) return emptySet()
        val flaw = profile.disobeyTags + profile.classFlawTags
        return action.tags.filterTo(mutableSetOf()) { it in flaw }
    }

    fun rubsTheFlaw(profile: CompanionProfile, action: CompanionAction): Boolean {
        val friction = frictionTags(profile, action)
        // At least FRICTION_TAGS_REQUIRED matching tags are needed; with the value 1, a single
        // matching tag is enough.
        return friction.isNotEmpty() && friction.size >= FRICTION_TAGS_REQUIRED
    }

    /**
     * L'ordre. Sans friction : il obéit. Avec : le jet du porteur du
     * chapeau d'abord (réussite = il obéit quand même), sinon il
     * désobéit et fait une action de repli.
     */
    fun resolveOrder(
        profile: CompanionProfile,
        order: CompanionOrder,
        availableActions: List<CompanionAction>,
        rng: Rng,
        hatBearerBanter: Int? = null,
        hatRollMode: RollMode = RollMode.NORMAL,
    ): CompanionOrderResolution {
        // An order for another companion throws IllegalArgumentException instead of being resolved
        // with the wrong profile.
        require(order.companionId == profile.companionId) {
            "ordre adressé à ${order.companionId}, profil de ${profile.companionId}"
        }
        if (!rubsTheFlaw(profile, order.action)) {
            return CompanionOrderResolution(
                profile.companionId,
                CompanionOrderOutcome.OBEYS,
                order.action,
            )
        }
        val tags = frictionTags(profile, order.action)
        // With no hat bearer banter there is no check, so a flaw-rubbing order always ends in
        // disobedience.
        val hatCheck = hatBearerBanter?.let {
            Checks.resolve(threshold = it, mode = hatRollMode, rng = rng)
        }
        // The hat check only matters once friction is found. A success keeps the ordered action; a
        // failure or no check falls through to the fallback.
        return if (hatCheck != null && hatCheck.outcome.isSuccess) {
            CompanionOrderResolution(
                profile.companionId,
                CompanionOrderOutcome.OBEYS_HELD_BY_HAT,
                order.action,
                tags,
                hatCheck,
            )
        } else {
            CompanionOrderResolution(
                profile.companionId,
                CompanionOrderOutcome.DISOBEYS,
                fallbackAction(order.action, availableActions, tags, rng),
                tags,
                hatCheck,
            )
        }
    }

    /**
     * Son action de repli : autre moule que l'ordonné, aucun tag de
     * friction, jamais le sort (Engine). Sans choix : l'attente.
     */
    fun fallbackAction(
        refused: CompanionAction,
        availableActions: List<CompanionAction>,
        frictionTags: Set<String>,
        rng: Rng,
    ): CompanionAction {
        // A fallback must not share the refused mold, must not be an Engine mold, and must not
        // carry any tag that caused the friction.
        val candidates = availableActions.filter { action ->
            action.mold != refused.mold &&
                action.mold !is MoldRef.Engine &&
                frictionTags.none { it in action.tags }
        }
        if (candidates.isEmpty()) {
            // WAIT is the fallback when nothing qualifies, including an empty action list. It
            // keeps the refused action's stat.
            return CompanionAction(
                mold = MoldRef.Universal(UniversalMold.WAIT),
                stat = refused.stat,
            )
        }
        // One roll picks uniformly among the candidates, shifted down by one to index the list.
        return candidates[rng.roll(candidates.size) - 1]
    }

    /**
     * Jet du compagnon : le mode vient de sa pile de statuts, combiné à
     * un éventuel avantage situationnel.
     */
    fun rollFor(
        companionId: String,
        stat: Stat,
        statValue: Int,
        pile: StatusPile,
        catalog: StatusCatalog,
        ladders: LadderIds,
        rng: Rng,
        situationalAdvantage: Boolean = false,
    ): CompanionRoll {
        val pileMode = Statuses.rollMode(pile, catalog, ladders, stat)
        val mode = combineAdvantage(pileMode, situationalAdvantage)
        return CompanionRoll(companionId, stat, Checks.resolve(statValue, mode, rng))
    }

    /**
     * Situational advantage never stacks past ADVANTAGE; against DISADVANTAGE the two cancel to
     * NORMAL.
     */
    private fun combineAdvantage(pile: RollMode, extra: Boolean): RollMode {
        if (!extra) return pile
        return when (pile) {
            RollMode.NORMAL, RollMode.ADVANTAGE -> RollMode.ADVANTAGE
            // L'avantage situationnel annule le désavantage : on revient
            // à normal.
            RollMode.DISADVANTAGE -> RollMode.NORMAL
        }
    }

    /**
     * Conséquences du monde reçues par un compagnon : blessure puis
     * panique, ajoutées à sa pile.
     */
    fun applyConsequence(
        pile: StatusPile,
        consequence: Consequence,
        inDangerScene: Boolean,
    ): StatusPile {
        var next = pile
        // Wound is raised before panic. Steps of zero or below leave that ladder untouched.
        if (consequence.woundSteps > 0) next = Statuses.raiseWound(next, consequence.woundSteps)
        if (consequence.panicSteps > 0) {
            next = Statuses.raisePanic(next, inDangerScene, consequence.panicSteps)
        }
        return next
    }

    // ────── Special-move : les membres et qui les touche ───────

    /** Le héros en tête, puis les compagnons encore debout, dans
     *  l'ordre du roster. */
    fun companyMemberIds(playerHeroId: String, roster: CompanionRoster): List<String> =
        listOf(playerHeroId) + roster.activeIds

    /** La cible du mouvement spécial au sein de la compagnie, héros
     *  compris. */
    fun specialMoveTarget(
        state: DangerSceneState,
        playerHeroId: String,
        roster: CompanionRoster,
        rng: Rng,
        targeting: SpecialMoveTargeting = SpecialMoveTargeting.FEWEST_SUCCESSES,
    ): List<String> =
        DangerScene.specialMoveTargets(
            state = state,
            heroIdsInScene = companyMemberIds(playerHeroId, roster),
            targeting = targeting,
            leaderId = playerHeroId,
            rng = rng,
        )

    // ────── Le roster : les tombés et le recrutement ───────────

    /**
     * Un compagnon tombé quitte la compagnie et rejoint les tombés.
     * Sans effet s'il n'est pas actif.
     */
    fun markFallen(roster: CompanionRoster, companionId: String): CompanionRoster {
        // A companion that is not active, fallen ones included, is left as is, so no id is ever
        // added to the fallen list twice.
        if (!roster.isActive(companionId)) return roster
        return roster.copy(
            activeIds = roster.activeIds - companionId,
            fallenIds = roster.fallenIds + companionId,
        )
    }

    /**
     * Recrutement à la taverne : tire au hasard dans le vivier jusqu'à
     * la taille visée, sans reprendre un actif ni un tombé.
     */
    fun replaceAtTavern(
        roster: CompanionRoster,
        pool: List<String>,
        rng: Rng,
        targetSize: Int = SOLO_COMPANION_COUNT,
    ): CompanionRecruitment {
        // The free list drops active and fallen ids and repeats in the pool, so recruits never
        // break the roster's no-duplicate rule.
        val free = pool.filter { it !in roster.activeIds && it !in roster.fallenIds }
            .distinct().toMutableList()
        val recruited = mutableListOf<String>()
        // Recruiting stops at the target size or an empty free list. With 1 active, a target of 2
        // and 3 free ids, exactly one is recruited. At or above the target, nobody is.
        while (roster.activeIds.size + recruited.size < targetSize && free.isNotEmpty()) {
            recruited += free.removeAt(rng.roll(free.size) - 1)
        }
        return CompanionRecruitment(
            roster = roster.copy(activeIds = roster.activeIds + recruited),
            recruitedIds = recruited,
        )
    }
}
