package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Les types d'effet que le moteur reconnaît. Ce que chacun *fait* dans le jeu (baisser une stat,
 * empoisonner, guérir…) est décidé ailleurs, selon le monde courant.
 */
@Serializable
enum class EffectType {
    /**
     * The SerialName strings are the ids read from world JSON, so renaming one breaks existing
     * data; renaming the Kotlin constant does not.
     */
    @SerialName("gauge") GAUGE,
    @SerialName("apply_status") APPLY_STATUS,
    @SerialName("remove_status") REMOVE_STATUS,
    @SerialName("heal") HEAL,
    @SerialName("open_action") OPEN_ACTION,
    @SerialName("crushing_if") CRUSHING_IF,
    @SerialName("grant_advantage") GRANT_ADVANTAGE,
    @SerialName("improvise") IMPROVISE,
    @SerialName("transfer_item") TRANSFER_ITEM,
    @SerialName("intercept_wound") INTERCEPT_WOUND,
    @SerialName("menace_delta")
    MENACE_DELTA
}
