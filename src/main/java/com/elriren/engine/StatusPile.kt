package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Pile des statuts appliqués à un actor.
 *
 * Deux crans d'échelle suivis à part : [woundRank] et [panicRank].
 *
 * @property applied Liste des statuts atomiques appliqués.
 * @property woundRank Cran de blessure (0 = sain, [LADDER_MAX_RANK] au maximum).
 * @property panicRank Cran de panique (0 = aucun)
 */
@Serializable
data class StatusPile(
    val applied: List<AppliedStatus> = emptyList(),
    val woundRank: Int = 0,
    val panicRank: Int = 0,
) {
    /**
     * Runs on every construction, deserialization included, so a rank outside 0..LADDER_MAX_RANK
     * throws IllegalArgumentException instead of producing a pile.
     */
    init {
        require(woundRank in 0..LADDER_MAX_RANK) {
            "cran de blessure hors échelle : $woundRank"
        }
        require(panicRank in 0..LADDER_MAX_RANK) {
            "cran de panique hors échelle : $panicRank"
        }
    }

    companion object {
        /** Index max d'une échelle. */
        const val LADDER_MAX_RANK = 3
    }
}
