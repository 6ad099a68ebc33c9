package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Le partage de la bourse entre les héros d'un groupe.
 *
 * @property purse la bourse répartie, égale à la somme des [shares].
 * @property minimumShare le plancher de part appliqué.
 * @property shares les parts, à la pièce près, indexées par l'identifiant du héros.
 */
@Serializable
data class DispatchGoldSplit(
    val purse: Int,
    val minimumShare: Int,
    val shares: Map<String, Int>,
) {
    init {
        // Shares must add up exactly to purse or construction throws, so distributed always equals
        // purse. For example, purse 10 fits shares 4, 3, 3. Empty shares only fit purse 0.
        require(shares.values.sum() == purse) {
            "l'or distribué (${shares.values.sum()}) doit valoir la bourse ($purse), à la pièce"
        }
    }

    /** L'or total effectivement réparti — la somme des parts. */
    val distributed: Int
        get() = shares.values.sum()

    /** La part du [heroId], ou 0 s'il ne figure pas dans le partage. */
    fun shareOf(heroId: String): Int = shares[heroId] ?: 0
}
