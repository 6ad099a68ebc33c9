package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * L'offre de tirage du levelling : des ids de compétences.
 *
 * Pure identité — l'effet n'est pas ici. Les deux listes portent le même
 * contrat :
 * - [drawnSkillIds] : les compétences tirées.
 * - [circumstanceSkillIds] : celles dues aux circonstances.
 *
 * Vide des deux côtés : rien à choisir.
 */
@Serializable
data class SkillOffer(
    val drawnSkillIds: List<String> = emptyList(),
    val circumstanceSkillIds: List<String> = emptyList(),
) {
    /**
     * Rebuilt on each read: drawn ids first, then circumstance ids, with duplicates kept.
     */
    val allSkillIds: List<String> get() = drawnSkillIds + circumstanceSkillIds

    /**
     * True only when both lists are empty.
     */
    val isEmpty: Boolean get() = allSkillIds.isEmpty()
}
