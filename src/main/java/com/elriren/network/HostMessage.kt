package com.elriren.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class HostMessage {

    /** Assigns the client its hero seat. */
    @Serializable @SerialName("seated")
    data class Seated(
        @SerialName("hero_id") val heroId: String,
        @SerialName("hero_name") val heroName: String,
    ) : HostMessage()

    /** Per-seat state update. */
    @Serializable @SerialName("view")
    data class View(val view: SeatView) : HostMessage()

    /** Ack for a client message by sequence number, with an optional refusal reason. */
    @Serializable @SerialName("received")
    data class Received(
        @SerialName("client_seq") val clientSeq: Long,
        val accepted: Boolean,
        val refusal: RefusalReason? = null,
    ) : HostMessage()

    /** Story text pushed by the host. */
    @Serializable @SerialName("story")
    data class Story(val text: String) : HostMessage()

    /** The game has ended, with its ending text. */
    @Serializable @SerialName("ended")
    data class Ended(@SerialName("ending_text") val endingText: String) : HostMessage()
}
