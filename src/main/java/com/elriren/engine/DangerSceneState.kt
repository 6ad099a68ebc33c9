package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * État d'une scène de Danger : notre jauge (celle des héros) face à la jauge du monstre.
 *
 * @property menace La Menace du monstre, de 1 à 5.
 * @property requiredSuccesses Le N de la scène : réussites requises pour remplir notre
 *   jauge, de 1 à 5. Voir [ourGaugeRatio].
 * @property monsterGaugeSize La taille de la jauge du monstre, au moins 1 échec.
 * @property ourGauge Notre jauge actuelle, jamais négative.
 * @property monsterGauge La jauge actuelle du monstre, jamais négative.
 * @property successesByHero Le compte des réussites par héros.
 * @property specialMovesFired Les coups spéciaux lâchés pendant la scène.
 */
@Serializable
data class DangerSceneState(
    val monsterId: String,
    val menace: Int,
    val requiredSuccesses: Int,
    val monsterGaugeSize: Int,
    val ourGauge: Int = 0,
    val monsterGauge: Int = 0,
    val successesByHero: Map<String, Int> = emptyMap(),
    val specialMovesFired: Int = 0,
) {
    /**
     * These checks run on every construction, including copy() and deserialization, so an
     * out-of-range state throws IllegalArgumentException instead of existing.
     */
    init {
        // 1..<6 accepts 1 to 5 inclusive.
        require(menace in 1..<6) { "Menace hors bande : $menace" }
        require(requiredSuccesses in 1..<6) { "N hors bande : $requiredSuccesses" }
        // With a size of at least 1, a fresh scene (monsterGauge = 0) never starts already full.
        require(monsterGaugeSize >= 1) { "la jauge du monstre doit valoir au moins 1 échec" }
        require(ourGauge >= 0) { "notre jauge ne recule jamais" }
        // No upper bound here; monsterGaugeIsFull uses >=, so overshoot still counts as full.
        require(monsterGauge >= 0)
    }

    /** Vrai quand la jauge du monstre a atteint sa taille. */
    val monsterGaugeIsFull get() = monsterGauge >= monsterGaugeSize

    /** Vrai quand notre jauge a atteint les réussites requises. */
    val ourGaugeIsFull get() = ourGauge >= requiredSuccesses

    /**
     * Rapport entre notre jauge et les réussites requises ; 0.0 si aucune réussite
     * n'est requise.
     */
    fun ourGaugeRatio(): Double = if (requiredSuccesses == 0) 0.0 else ourGauge.toDouble() / requiredSuccesses
}
