package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Le sac de potions emporte par un joueur.
 * Il ne contient **que des identifiants** : il reste immuable, sans endroit où
 * cuisiner un effet. On le change en reprenant son `copy`.
 *
 * Du **multiset** avant toute chose : deux bouteilles d'*exactement* la même
 * sorte, c'est le cas **ordinaire** du sac, pas une exception — et c'est un
 * simple `List`. Ne pas dédoublonner ici sous prétexte de clarté : ce serait
 * voler au joueur ses deux bouteilles.
 */
@Serializable
data class PotionBag(val potionIds: List<String> = emptyList()) {
    val size: Int get() = potionIds.size
    val isEmpty: Boolean get() = potionIds.isEmpty()

    fun contains(potionId: String): Boolean = potionIds.any { it == potionId }

    /** Combien d'exemplaires de cette sorte **exactement** — le décompte du multiset. */
    fun countOf(potionId: String): Int = potionIds.count { it == potionId }

    /** Les sortes distinctes du sac, comptées une fois. */
    fun distinctIds(): List<String> = potionIds.distinct()

    /**
     * A negative count throws IllegalArgumentException, and zero returns this same instance.
     * Copies go at the end, so adding 2 of "a" to ["b"] gives ["b", "a", "a"].
     */
    fun add(potionId: String, count: Int = 1): PotionBag {
        require(count >= 0) { "on n'ajoute pas un nombre négatif de potions : $count" }
        if (count == 0) return this
        return copy(potionIds = potionIds + List(count) { potionId })
    }

    /**
     * Retire **un** exemplaire de la sorte — le premier trouvé. Une sorte pas
     * dans le sac ne casse rien : même sac en retour. S'il en reste d'autres du
     * même type, ils restent dans le sac.
     */
    fun removeOne(potionId: String): PotionBag {
        val index = potionIds.indexOfFirst { it == potionId }
        if (index < 0) return this
        // Only the position found is dropped, so removing "a" from ["a", "b", "a"] gives ["b",
        // "a"], and the rest keep their order.
        return copy(potionIds = potionIds.filterIndexed { i, _ -> i != index })
    }

    companion object {
        /**
         * Repeated arguments stay as separate bottles and are never merged.
         */
        fun of(vararg potionIds: String): PotionBag = PotionBag(potionIds.toList())
    }
}
