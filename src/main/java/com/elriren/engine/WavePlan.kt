package com.elriren.engine

/**
 * An immutable snapshot of a wave's choices and how it closes.
 */
data class WavePlan(
    val index: Int,
    val closing: WaveClosing,
    val potionSips: List<WavePotionSip>,
    val ordered: List<WaveChoice>,
    val withoutAnyRoll: Boolean,
)
