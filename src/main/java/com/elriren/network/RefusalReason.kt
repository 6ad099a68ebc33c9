package com.elriren.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Les raisons pour lesquelles l'hôte peut refuser une action issue d'un poste. Plusieurs
 * causes du moteur peuvent mener à une même raison.
 */
@Serializable
enum class RefusalReason {
    // L'hôte n'attend pas ce perso pour l'instant (héros inconnu, hors scène).
    @SerialName("not_awaited") NOT_AWAITED,

    // Le moule envoyé n'a pas pu être résolu pour ce perso.
    @SerialName("unknown_mold") UNKNOWN_MOLD,

    // La vague est close.
    @SerialName("wave_closed") WAVE_CLOSED,

    // La potion a déjà été bue, ou elle a été jouée comme action.
    @SerialName("potion_spent") POTION_SPENT,

    // Hôte et poste ne parlent pas la même version du protocole.
    @SerialName("protocol_mismatch") PROTOCOL_MISMATCH,
}
