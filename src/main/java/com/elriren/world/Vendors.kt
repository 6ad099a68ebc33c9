package com.elriren.world

import com.elriren.engine.CheckOutcome
import com.elriren.engine.RollMode
import com.elriren.engine.Tunables
import com.elriren.engine.isSuccess
import kotlin.math.max

/** Classe de héros qui larcine sans désavantage. */
const val VENDOR_THIEF_CLASS_ID: String = "voleur"

/** Pour cent appliqué à l'item offert par la cobaye (demi-prix). */
val VENDOR_DELIGHTED_PRICE_PERCENT: Int = Tunables.VENDOR_DELIGHTED_PRICE_PERCENT

/** Niveau dès lequel le palier 2 s'ajoute au catalogue. */
val VENDOR_TIER_2_MIN_LEVEL: Int = Tunables.VENDOR_TIER_2_MIN_LEVEL

/** Niveau dès lequel le palier 3 s'ajoute au catalogue. */
val VENDOR_TIER_3_MIN_LEVEL: Int = Tunables.VENDOR_TIER_3_MIN_LEVEL

/**
 * Moteur pur du vendeur itinérant. Une seule approche par visite ([VendorVisit.approachDone]) :
 * les essais suivants sont refusés ([VendorRefusal.APPROACH_ALREADY_DONE]). Le bannissement et
 * la rancune sont des ensembles d'identifiants de héros, pas des compteurs.
 */
object Vendors {
    /**
     * Serves both as the full-price percent and as the divisor in rounding.
     */
    private const val FULL_PRICE_PERCENT = 100

    /**
     * Ouvre une visite : humeur de départ vexée si le vendeur garde une rancune de commerce,
     * neutre sinon ; approche non jouée.
     */
    fun openVisit(memory: VendorMemory): VendorVisit = VendorVisit(
        vendorId = memory.vendorId,
        kind = memory.kind,
        mood = if (memory.hasTradeGrudge) VendorMood.VEXED else VendorMood.NEUTRAL,
    )

    /**
     * Ferme la visite : incrémente le compte de passages.
     */
    fun closeVisit(memory: VendorMemory, visit: VendorVisit): VendorMemory {
        require(visit.vendorId == memory.vendorId) { "visite d'un autre vendeur : ${visit.vendorId}" }
        // Only the visit count changes; bans and grudges were already written to memory by the
        // approach results.
        return memory.copy(visits = memory.visits + 1)
    }

    /**
     * Le héros peut encore acheter ici : il n'est pas banni.
     */
    fun canShop(memory: VendorMemory, heroId: String): Boolean = heroId !in memory.bannedHeroIds

    /**
     * Le vendeur se souvient du héros : rancune ou bannissement.
     */
    fun remembers(memory: VendorMemory, heroId: String): Boolean =
        heroId in memory.grudgeHeroIds || heroId in memory.bannedHeroIds

    /** Le verbe est-il proposé pour ce vendeur ? La cobaye n'existe que chez le scientifique. */
    fun isAvailable(verb: VendorApproach, kind: VendorKind): Boolean =
        verb != VendorApproach.COBAYE || kind == VendorKind.SCIENTIST

    /**
     * Mode de jet du verbe pour ce héros : le larcin se joue avec désavantage, sauf pour le voleur.
     */
    fun approachRollMode(verb: VendorApproach, heroClassId: String): RollMode =
        if (verb == VendorApproach.PILFER && heroClassId != VENDOR_THIEF_CLASS_ID) {
            RollMode.DISADVANTAGE
        } else {
            RollMode.NORMAL
        }

    /**
     * Joue une approche. [outcome] est le résultat du jet, exigé pour les verbes qui en demandent
     * un. Contrôles dans l'ordre : bannissement ([VendorRefusal.HERO_BANNED]), existence du verbe
     * ([VendorRefusal.APPROACH_UNAVAILABLE]), approche déjà jouée
     * ([VendorRefusal.APPROACH_ALREADY_DONE]). [targetItemId] est l'item offert à demi-prix par la
     * cobaye, ou l'item visé par le larcin.
     */
    fun approach(
        visit: VendorVisit,
        memory: VendorMemory,
        heroId: String,
        verb: VendorApproach,
        outcome: CheckOutcome? = null,
        targetItemId: String? = null,
    ): VendorApproachResult {
        // Order matters: a banned hero gets HERO_BANNED even for an unavailable verb or a spent
        // approach.
        refuseIfBanned(visit, memory, heroId)?.let { return it }
        if (!isAvailable(verb, visit.kind)) {
            return refusal(visit, memory, VendorRefusal.APPROACH_UNAVAILABLE)
        }
        if (visit.approachDone) {
            return refusal(visit, memory, VendorRefusal.APPROACH_ALREADY_DONE)
        }
        // Placed after the refusals, so a refused approach never needs an outcome. An approach
        // that would actually be played throws IllegalArgumentException without one.
        require(!verb.needsRoll || outcome != null) { "le verbe ${verb.jsonId} exige le résultat de son jet" }

        // Checked before the approach is marked done, so a refused second haggle leaves the
        // visit's one approach unspent.
        if (verb == VendorApproach.TALK && visit.haggleAttempts >= Tunables.HAGGLE_ATTEMPTS_PER_VISIT) {
            return refusal(visit, memory, VendorRefusal.HAGGLE_ALREADY_USED)
        }
        // L'approche est consommée quoi qu'il arrive ensuite.
        val opened = visit.copy(approachDone = true)
        return when (verb) {
            VendorApproach.COBAYE -> VendorApproachResult(
                visit = opened.copy(
                    mood = VendorMood.DELIGHTED,
                    halfPriceItemId = targetItemId,
                ),
                memory = memory,
                stolenItemId = null,
                banned = false,
                grudge = false,
                drinksDubiousPotion = true,
                refusal = null,
            )
            VendorApproach.STRIKE, VendorApproach.WAIT -> VendorApproachResult(
                visit = opened.copy(mood = verb.fixedMood!!),
                memory = memory,
                stolenItemId = null,
                banned = false,
                grudge = false,
                drinksDubiousPotion = false,
                refusal = null,
            )
            VendorApproach.PILFER -> pilfer(
                opened, memory, heroId, outcome!!, targetItemId,
            )
            VendorApproach.TALK -> haggle(opened, memory, heroId, outcome!!)
        }
    }

    /** Le larcin : l'humeur tourne au volé dans tous les cas. En échec critique, le héros est
     *  banni et gardé en rancune, et la vengeance s'ouvre ; en succès, l'item visé est révélé. */
    private fun pilfer(
        visit: VendorVisit,
        memory: VendorMemory,
        heroId: String,
        outcome: CheckOutcome,
        targetItemId: String?,
    ): VendorApproachResult {
        val soured = visit.copy(mood = VendorMood.ROBBED) // faute ou pas, il garde les yeux ouverts
        return when {
            // Tested first, so a critical failure never reaches the success or plain-failure
            // branches.
            outcome == CheckOutcome.CATASTROPHE -> VendorApproachResult(
                // Rancune et bannissement vont ensemble.
                visit = soured,
                memory = memory.copy(
                    bannedHeroIds = memory.bannedHeroIds + heroId,
                    grudgeHeroIds = memory.grudgeHeroIds + heroId,
                ),
                stolenItemId = null,
                banned = true,
                grudge = true,
                drinksDubiousPotion = false,
                refusal = null,
            )
            // With a null targetItemId, a success reveals nothing.
            outcome.isSuccess -> VendorApproachResult(
                visit = soured,
                memory = memory,
                stolenItemId = targetItemId,
                banned = false,
                grudge = false,
                drinksDubiousPotion = false,
                refusal = null,
            )
            else -> VendorApproachResult( // échec simple : rien ne tient
                visit = soured,
                memory = memory,
                stolenItemId = null,
                banned = false,
                grudge = false,
                drinksDubiousPotion = false,
                refusal = null,
            )
        }
    }

    /** Le marchandage, une seule tentative par visite. Le succès adoucit l'humeur, sauf chez un
     *  vendeur vexé ; l'échec critique bannit le héros ; l'échec simple ne change rien. */
    fun haggle(
        visit: VendorVisit,
        memory: VendorMemory,
        heroId: String,
        outcome: CheckOutcome,
    ): VendorApproachResult {
        refuseIfBanned(visit, memory, heroId)?.let { return it }
        // haggle is public, so this guards direct calls too. The counter only ever goes from 0 to
        // 1 here.
        if (visit.haggleAttempts >= Tunables.HAGGLE_ATTEMPTS_PER_VISIT) {
            return refusal(visit, memory, VendorRefusal.HAGGLE_ALREADY_USED)
        }
        val tried = visit.copy(haggleAttempts = visit.haggleAttempts + 1)
        return when {
            outcome.isSuccess -> {
                // Un vendeur déjà vexé reste vexé.
                val mood = if (tried.mood == VendorMood.VEXED) VendorMood.VEXED else VendorMood.SOFTENED
                VendorApproachResult(
                    visit = tried.copy(mood = mood),
                    memory = memory,
                    stolenItemId = null,
                    banned = false,
                    grudge = false,
                    drinksDubiousPotion = false,
                    refusal = null,
                )
            }
            outcome == CheckOutcome.CATASTROPHE -> VendorApproachResult(
                visit = tried,
                memory = memory.copy(bannedHeroIds = memory.bannedHeroIds + heroId),
                stolenItemId = null,
                banned = true,
                grudge = false,
                drinksDubiousPotion = false,
                refusal = null,
            )
            else -> VendorApproachResult(
                visit = tried,
                memory = memory,
                stolenItemId = null,
                banned = false,
                grudge = false,
                drinksDubiousPotion = false,
                refusal = null,
            )
        }
    }

    /** Pour cent appliqué au prix de base selon l'humeur. Le demi-prix de la cobaye n'est pas
     *  ici : il passe par [price] avec [VENDOR_DELIGHTED_PRICE_PERCENT]. */
    fun moodPercent(mood: VendorMood): Int = when (mood) {
        // VEXED pays the same as NEUTRAL; its effect is through allowsDiscount.
        VendorMood.NEUTRAL, VendorMood.VEXED -> FULL_PRICE_PERCENT
        VendorMood.SOFTENED -> 75
        VendorMood.DELIGHTED -> FULL_PRICE_PERCENT // le demi-prix ne vaut que pour l'item offert
        // Base 10 costs (1250 + 99) / 100 = 13.
        VendorMood.ROBBED -> 125
    }

    /**
     * Les remises sont sans effet sur un vendeur vexé.
     */
    fun allowsDiscount(mood: VendorMood): Boolean = mood != VendorMood.VEXED

    /**
     * Prix courant d'un item : demi-prix pour l'item offert par la cobaye, sinon selon l'humeur du
     * jour. Résultat ≥ 1 pour un item au prix de base non nul.
     */
    fun price(visit: VendorVisit, itemId: String, basePrice: Int): Int {
        // Only the single offered item gets 50 percent; every other item uses the mood percent.
        // Base 9 gives (450 + 99) / 100 = 5.
        val percent = if (visit.halfPriceItemId != null && itemId == visit.halfPriceItemId) {
            VENDOR_DELIGHTED_PRICE_PERCENT
        } else {
            moodPercent(visit.mood)
        }
        return roundToVendor(basePrice, percent)
    }

    /**
     * Prix plus motif de refus : bannissement, palier verrouillé, puis or insuffisant.
     */
    fun quote(
        visit: VendorVisit,
        memory: VendorMemory,
        heroId: String,
        offer: VendorOffer,
        heroLevel: Int,
        heroGold: Int,
    ): VendorQuote {
        // The price is always filled in, even when the quote is refused.
        val price = price(visit, offer.itemId, offer.basePrice)
        val refusal = when {
            heroId in memory.bannedHeroIds -> VendorRefusal.HERO_BANNED
            // Levels 1 to 3 reach tier 1, 4 to 6 reach tier 2, and 7 and up reach tier 3. Zero or
            // negative levels count as tier 1.
            offer.tier > catalogTierFor(heroLevel) -> VendorRefusal.TIER_LOCKED
            heroGold < price -> VendorRefusal.NOT_ENOUGH_GOLD
            else -> null
        }
        return VendorQuote(itemId = offer.itemId, price = price, refusal = refusal)
    }

    /**
     * Prix de reprise d'un item : la moitié chez le marchand, le quart chez le scientifique.
     */
    fun sellPrice(basePrice: Int, kind: VendorKind): Int {
        require(basePrice >= 0) { "prix de base négatif : $basePrice" }
        val percent = when (kind) {
            VendorKind.MERCHANT -> Tunables.RESELL_TO_MERCHANT_PERCENT
            VendorKind.SCIENTIST -> Tunables.RESELL_TO_SCIENTIST_PERCENT
        }
        // Truncates instead of rounding up, and there is no floor of 1. Base 3 at a merchant sells
        // for 150 / 100 = 1; base 1 at a scientist sells for 0.
        return basePrice * percent / FULL_PRICE_PERCENT
    }

    /**
     * Palier du catalogue auquel un héros de ce niveau a accès.
     */
    fun catalogTierFor(level: Int): Int = when {
        // Tested from the highest threshold down, so the first match is the highest tier reached.
        level >= VENDOR_TIER_3_MIN_LEVEL -> 3
        level >= VENDOR_TIER_2_MIN_LEVEL -> 2
        else -> 1
    }

    /**
     * Arrondi vers le haut de [basePrice] × [percent] ÷ 100 (un article à 1 gp ne se brade pas à
     * 0), avec un plancher de 1 ; 0 reste 0.
     */
    private fun roundToVendor(basePrice: Int, percent: Int): Int {
        require(basePrice >= 0) { "prix de base négatif : $basePrice" }
        // A free item stays free; the floor of 1 applies only to a non-zero base.
        if (basePrice == 0) return 0
        // Integer ceiling of basePrice × percent / 100. For example, base 1 at 50 percent gives
        // (50 + 99) / 100 = 1, and base 10 at 75 gives (750 + 99) / 100 = 8. With a positive
        // percent the ceiling is already at least 1; the floor matters only for a zero percent.
        // basePrice × percent must fit in an Int.
        return max(1, (basePrice * percent + FULL_PRICE_PERCENT - 1) / FULL_PRICE_PERCENT)
    }

    private fun refuseIfBanned(visit: VendorVisit, memory: VendorMemory, heroId: String): VendorApproachResult? =
        if (heroId in memory.bannedHeroIds) refusal(visit, memory, VendorRefusal.HERO_BANNED) else null

    /**
     * Returns the visit and memory unchanged, so a refusal consumes nothing.
     */
    private fun refusal(
        visit: VendorVisit,
        memory: VendorMemory,
        reason: VendorRefusal,
    ): VendorApproachResult = VendorApproachResult(
        visit = visit,
        memory = memory,
        stolenItemId = null,
        banned = false,
        grudge = false,
        drinksDubiousPotion = false,
        refusal = reason,
    )
}
