package com.elriren.network

import com.elriren.engine.Stat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire format for messages sent by a seat. Each message carries the
 * client's own sequence number in [clientSeq].
 */
@Serializable
sealed class SeatMessage {

    abstract val clientSeq: Long

    /** Seat joins under the given player name. */
    @Serializable
    @SerialName("join")
    data class Join(
        override val clientSeq: Long,
        @SerialName("player_name") val playerName: String,
    ) : SeatMessage()

    /**
     * Seat makes a choice on the given mold, optionally naming a stat and a
     * target (both omitted when null).
     */
    @Serializable
    @SerialName("choose")
    data class Choose(
        override val clientSeq: Long,
        @SerialName("mold_id") val moldId: String,
        val stat: Stat? = null,
        @SerialName("target_id") val targetId: String? = null,
    ) : SeatMessage()

    /** Seat signals it is still present. */
    @Serializable
    @SerialName("alive")
    data class Alive(override val clientSeq: Long) : SeatMessage()

    /** Seat drinks the potion with the given id. */
    @Serializable
    @SerialName("drink")
    data class Drink(
        override val clientSeq: Long,
        @SerialName("potion_id") val potionId: String,
    ) : SeatMessage()
}
