/*
 * Holds one seat's serializable view of play: hero identity and level, status ids, turn flag,
 * WaveOption choices, potions, waiting-for ids, gauges, menace and monster name.
 */
package com.elriren.network

import com.elriren.engine.WaveOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps properties to snake_case keys; absent keys take the defaults, so decoding needs
 * only heroId and heroName, and a missing monsterName becomes null.
 */
@Serializable
data class SeatView(
    @SerialName("hero_id")   val heroId:   String,
    @SerialName("hero_name") val heroName: String,
    @SerialName("hero_level") val heroLevel: Int = 1,
    @SerialName("status_ids") val statusIds: List<String> = emptyList(),
    @SerialName("your_turn") val yourTurn: Boolean = false,
    val options: List<WaveOption> = emptyList(),
    val annexes: List<WaveOption> = emptyList(),
    val skills:             List<WaveOption> = emptyList(),
    @SerialName("potion_ids") val potionIds: List<String> = emptyList(),
    @SerialName("waiting_for") val waitingFor: List<String> = emptyList(),
    @SerialName("our_gauge") val ourGauge: Int = 0,
    @SerialName("required_successes") val requiredSuccesses: Int = 0,
    @SerialName("monster_gauge") val monsterGauge: Int = 0,
    @SerialName("monster_gauge_size") val monsterGaugeSize: Int = 0,
    val menace: Int = 0,
    @SerialName("monster_name") val monsterName: String? = null,
)
