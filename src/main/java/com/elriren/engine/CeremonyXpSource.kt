package com.elriren.engine

/**
 * Les sources d'XP de la compagnie, en liste fermée.
 */
public sealed class CeremonyXpSource {
    /** Clôture de scène, avec sa sortie et sa menace. */
    public data class SceneCleared(
        val exit: SceneExit,
        val menace: Int,
        /** Identifiant du monstre de la scène. */
        val monsterId: String,
    ) : CeremonyXpSource()

    /** Objectif de quête résolu. */
    public data object QuestObjectiveResolved : CeremonyXpSource()

    /** Exploit. */
    public data object Exploit : CeremonyXpSource()

    /** Scène mémorable. */
    public data object MemorableScene : CeremonyXpSource()

    /** Faiblesse du boss trouvée ou indice majeur. */
    public data object BossWeaknessOrMajorClue : CeremonyXpSource()
}
