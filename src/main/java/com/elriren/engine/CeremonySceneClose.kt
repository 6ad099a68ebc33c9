package com.elriren.engine

/**
 * Résultat d'une clôture de scène : la progression obtenue, l'XP gagnée et le niveau et la
 * puissance d'avant la scène.
 */
public data class CeremonySceneClose(
    val progress: CeremonyProgress,
    val xpGained: Int,
    val previousLevel: Int,
    val previousPowerRank: Int,
) {
    public val newLevel: Int get() = progress.level
    public val powerRank: Int get() = progress.powerRank

    /** Nombre de niveaux gagnés pendant la scène. */
    public val ceremonies: Int get() = newLevel - previousLevel

    /**
     * Only a positive gain counts: previousLevel 3 and newLevel 3 give ceremonies 0, so no
     * level-up.
     */
    public val leveledUp: Boolean get() = ceremonies > 0
    public val powerRankChanged: Boolean get() = powerRank != previousPowerRank
}
