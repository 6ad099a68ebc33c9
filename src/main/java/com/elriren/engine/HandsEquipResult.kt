package com.elriren.engine

/**
 * Résultat d'un équipement : nouvel état + issue. [stowed] liste les objets
 * rangés pour libérer les mains.
 */
data class HandsEquipResult(
    val state: HandsState,
    val outcome: HandsEquipOutcome,
    val stowed: List<String> = emptyList(),
)
