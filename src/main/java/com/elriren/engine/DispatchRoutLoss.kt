package com.elriren.engine

/**
 * Ce que la déroute a prélevé : la bourse laissée à chacun, et ce qu'y a perdu chacun.
 */
data class DispatchRoutLoss(
    val purses: Map<String, Int>,
    val lostByHero: Map<String, Int>,
) {
    /**
     * Recomputed from lostByHero on every read; an empty map gives 0.
     */
    val total: Int get() = lostByHero.values.sum()
}
