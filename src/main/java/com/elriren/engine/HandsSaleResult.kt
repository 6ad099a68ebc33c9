package com.elriren.engine

/** Résultat d'une vente : nouvel état, or et issue. */
data class HandsSaleResult(
    val state: HandsState,
    val gold: Int,
    val outcome: HandsSaleOutcome,
)
