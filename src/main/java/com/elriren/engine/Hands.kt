package com.elriren.engine

/**
 * Moitié *moteur* de la mécanique des mains (sac ≠ mains). Le moteur connaît la FORME
 * (quelles mains portent quoi, poids en mains, classe, verbes tenus) ; le monde peuple les faits
 * (les étiquettes d'items, les restrictions de classe).
 */
object Hands {

    /** 2 mains, point. */
    private const val HANDS_TOTAL = Tunables.HANDS_AVAILABLE

    /** Mains occupées par [state] selon le [catalog] — un item inconnu compte pour une main. */
    fun handsUsed(state: HandsState, catalog: ItemCatalog): Int = handsUsedBy(state.held, catalog)

    /** Mains libres = 2 − mains occupées. */
    fun freeHands(state: HandsState, catalog: ItemCatalog): Int = HANDS_TOTAL - handsUsed(state, catalog)

    /**
     * An item missing from the catalog counts as one hand, so an unknown held id still takes up
     * space.
     */
    private fun handsUsedBy(itemIds: List<String>, catalog: ItemCatalog): Int =
        itemIds.sumOf { catalog.item(it)?.hands ?: 1 }

    /** Le motif de refus de porter/manier [item] pour [restrictions] : d'abord par ÉTIQUETTES,
     *  puis par la liste des classes interdites de l'item. Null = peut le tenir. */
    fun refusalFor(item: ItemInfo, restrictions: HandsClassRestrictions): HandsEquipOutcome? = when {
        // Tags are checked before the class list, so an item failing both reports
        // REFUSED_CLASS_TAG.
        item.tags.any { it in restrictions.forbiddenItemTags } -> HandsEquipOutcome.REFUSED_CLASS_TAG
        restrictions.classId in item.forbiddenClasses -> HandsEquipOutcome.REFUSED_FORBIDDEN_CLASS
        else -> null
    }

    fun canEquip(item: ItemInfo, restrictions: HandsClassRestrictions): Boolean =
        refusalFor(item, restrictions) == null

    /**
     * Équipe [itemId] — fonction pure. Refus de FORME d'abord (inconnu > déjà tenu > pas dans le sac >
     * classe), poids ENSUITE : si la tenue dépasse les mains, on range les objets tenus du plus ancien
     * au plus récent jusqu'à faire tenir — les objets rangés vont au SAC, jamais perdus.
     */
    fun equip(
        state: HandsState,
        itemId: String,
        catalog: ItemCatalog,
        restrictions: HandsClassRestrictions
    ): HandsEquipResult {
        // Checks run in this order, so the first failing rule decides the outcome, and every
        // refusal returns the state unchanged.
        val item = catalog.item(itemId) ?: return HandsEquipResult(state, HandsEquipOutcome.REFUSED_UNKNOWN_ITEM)
        if (itemId in state.held) return HandsEquipResult(state, HandsEquipOutcome.ALREADY_HELD)
        if (itemId !in state.bag) return HandsEquipResult(state, HandsEquipOutcome.REFUSED_NOT_OWNED)
        refusalFor(item, restrictions)?.let { return HandsEquipResult(state, it) }
        val kept = state.held.toMutableList()
        val stowed = mutableListOf<String>()
        // Stows held items oldest first until the new item fits. Example: with held [a(1), b(1)],
        // equipping a one-hand item stows a only, and a two-hand item stows both. The loop stops
        // once nothing is left, so an item needing more than two hands is held alone.
        while (kept.isNotEmpty() && handsUsedBy(kept, catalog) + item.hands > HANDS_TOTAL) {
            stowed += kept.removeAt(0)
        }
        // The new item goes last, making it the newest. Only its first bag copy is removed, and
        // stowed items are appended to the end of the bag.
        return HandsEquipResult(
            HandsState(
                held = kept + itemId,
                bag = withoutFirst(state.bag, itemId) + stowed
            ),
            if (stowed.isEmpty()) HandsEquipOutcome.EQUIPPED else HandsEquipOutcome.EQUIPPED_STOWING_OTHERS,
            stowed
        )
    }

    /** Dé-équipe [itemId] : vers le SAC, jamais perdu (no-op si pas tenu). */
    fun stow(state: HandsState, itemId: String): HandsState =
        if (itemId in state.held) state.copy(held = withoutFirst(state.held, itemId), bag = state.bag + itemId)
        else state

    // ─── circulation : produire / retirer / donner ───

    /** Produire [itemId] dans le SAC — jamais auto-équipé. */
    fun receive(state: HandsState, itemId: String): HandsState =
        state.copy(bag = state.bag + itemId)

    /** Retire [itemId] de la possession (sac en priorité, sinon mains). No-op si déjà absent. */
    fun remove(state: HandsState, itemId: String): HandsState = when {
        // The bag is checked before the hands, so a bag copy is removed ahead of a held one.
        itemId in state.bag -> state.copy(bag = withoutFirst(state.bag, itemId))
        itemId in state.held -> state.copy(held = withoutFirst(state.held, itemId))
        else -> state
    }

    /**
     * [from] lâche [itemId] (sac sinon mains), [to] le reçoit au sac. Null = [from]
     * ne le possède pas : l'appelant refuse proprement.
     */
    fun give(from: HandsState, to: HandsState, itemId: String): Pair<HandsState, HandsState>? =
        if (!from.owns(itemId)) null else remove(from, itemId) to receive(to, itemId)

    /** Les verbes tenus = les moules de verbe que le [catalog] déclare pour les items tenus. */
    fun heldVerbIds(state: HandsState, catalog: ItemCatalog): Set<String> =
        state.held.mapNotNull { catalog.item(it)?.verbMold?.id }.toSet()

    /** Les ids de verbe des items tenus marqués passifs (`verbIsPassive`). */
    fun heldPassiveVerbIds(state: HandsState, catalog: ItemCatalog): Set<String> =
        state.held.mapNotNull { catalog.item(it) }
            .filter { it.verbIsPassive }
            .mapNotNull { it.verbId }
            .toSet()

    /** Les effets bruts des items tenus marqués passifs. */
    fun heldPassiveEffects(state: HandsState, catalog: ItemCatalog): List<Effect> =
        state.held.mapNotNull { catalog.item(it) }
            .filter { it.verbIsPassive }
            .mapNotNull { it.verbEffect }

    /** Contexte de moule d'un PJ pour résoudre un pouvoir : ses SKILLS acquis + ses VERBES d'item tenus. */
    fun moldContext(state: HandsState, catalog: ItemCatalog, skillIds: Set<String>): MoldContext =
        MoldContext(skillIds = skillIds, heldItemVerbIds = heldVerbIds(state, catalog))

    /** Le prix de revente = [HandsBuyer.resalePercent] % du prix (division entière). */
    fun resalePrice(price: Int, buyer: HandsBuyer): Int {
        // Example: price 30 gives 30*50/100 = 15 for MERCHANT and 750/100 = 7 for SCIENTIST, with
        // the remainder dropped.
        require(price >= 0) { "prix négatif : $price" }
        return price * buyer.resalePercent / 100
    }

    /** Vend [itemId] à [buyer] : l'item sort de la possession et le résultat porte le prix de revente
     *  quand l'outcome est SOLD. Le moteur ne crédite pas — l'appelant s'en charge. */
    fun sell(
        state: HandsState,
        itemId: String,
        buyer: HandsBuyer,
        catalog: ItemCatalog
    ): HandsSaleResult {
        // Every refusal carries price 0; only SOLD carries a resale price.
        val item = catalog.item(itemId) ?: return HandsSaleResult(state, 0, HandsSaleOutcome.REFUSED_UNKNOWN_ITEM)
        if (!state.owns(itemId)) return HandsSaleResult(state, 0, HandsSaleOutcome.REFUSED_NOT_OWNED)
        return HandsSaleResult(remove(state, itemId), resalePrice(item.price, buyer), HandsSaleOutcome.SOLD)
    }

    /** Richesse brute d'un PJ = somme des prix de ses items ; un item inconnu vaut 0. */
    fun totalGoldValue(state: HandsState, catalog: ItemCatalog): Int =
        state.allItemIds.sumOf { catalog.item(it)?.price ?: 0 }

    /**
     * Removes only the first occurrence, so duplicate ids each count as separate items.
     */
    private fun withoutFirst(list: List<String>, itemId: String): List<String> {
        val i = list.indexOf(itemId)
        return if (i < 0) list else list.filterIndexed { idx, _ -> idx != i }
    }
}
