package com.elriren.engine

/**
 * A potion drunk by a hero during a wave.
 */
data class WavePotionSip(
    val heroId: String,
    val potionId: String,
)
