package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Le jeu de mains d'une fiche : ce qui est **tenu** et ce qui n'est que
 * **porté** (sac).
 *
 * - [held] : 0, 1 ou 2 ids d'items.
 * - [bag] : ids d'items portés mais non tenus.
 *
 * Invariant : `held.size <= 2`.
 */
@Serializable
data class HandsState(
    val held: List<String> = emptyList(),
    val bag: List<String> = emptyList(),
) {
    /**
     * Runs on every construction, including copy() and deserialization, so no state ever holds
     * three or more items; bag has no size limit.
     */
    init {
        require(held.size <= Tunables.HANDS_AVAILABLE) { "on ne tient pas ${held.size} objets avec 2 mains" }
    }

    /** Vrai si le champion possède l'item, tenu ou au sac. */
    fun owns(itemId: String): Boolean = itemId in held || itemId in bag

    /** Tous les ids possédés, tenus puis sac. */
    val allItemIds: List<String> get() = held + bag
}
