package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * L'attribution d'un objet à l'issue d'un partage.
 *
 * @property itemId l'objet réparti.
 * @property heroId le héros qui l'emporte, ou `null` si aucun ne le reçoit.
 * @property tieBreak la départition retenue pour cette attribution.
 */
@Serializable
data class DispatchItemAward(
    val itemId: String,
    val heroId: String?,
    val tieBreak: DispatchTieBreak,
)
