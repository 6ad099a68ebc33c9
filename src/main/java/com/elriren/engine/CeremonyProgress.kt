package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Progression d'une compagnie : XP partagée, niveau courant, monstres déjà routés et plafond
 * de niveau. L'XP ne recule jamais, le niveau part de 1 et ne dépasse jamais [maxLevel].
 */
@Serializable
public data class CeremonyProgress(
    /** XP partagée de la compagnie, jamais négative. */
    val sharedXp: Int = 0,
    /** Niveau courant, de 1 à [maxLevel]. */
    val level: Int = 1,
    /** Identifiants des monstres déjà routés. */
    val routedMonsterIds: Set<String> = emptySet(),
    /** Plafond de niveau (1..10). */
    val maxLevel: Int = Tunables.ARC_MAX_LEVEL,
) {

    init {
        require(sharedXp >= 0) { "l'XP de la compagnie ne recule jamais : $sharedXp" }
        require(level >= 1) {
            "le niveau part de 1 : $level"
        }
        require(maxLevel in 1..Tunables.ARC_MAX_LEVEL) {
            "plafond de niveau hors bande : $maxLevel (1 à 10)"
        }
        require(level <= maxLevel) { "niveau $level au-dessus du plafond $maxLevel" }
    }

    /** Puissance dérivée du niveau. */
    public val powerRank: Int
        get() = Tunables.powerRank(level)

    /** Vrai quand le niveau a atteint le plafond. */
    public val isAtLevelCap: Boolean
        get() = level >= maxLevel

    /** XP restante jusqu'au niveau suivant, jamais négative ; null au plafond ou sans seuil connu. */
    public val xpToNextLevel: Int?
        get() {
            if (isAtLevelCap) return null
            // A missing threshold for level + 1 returns null rather than 0, so callers can tell it
            // apart from a threshold already reached.
            val nextThreshold = Ceremony.xpThresholdForLevel(level + 1) ?: return null
            // Clamped so XP already past the threshold reads 0, never negative: threshold 300 with
            // sharedXp 320 gives 0.
            return (nextThreshold - sharedXp).coerceAtLeast(0)
        }
}
