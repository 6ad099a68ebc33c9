package com.elriren.engine

/**
 * L'état d'une vague : les choix et les potions recueillis pour les héros à la table.
 *
 * C'est une valeur immuable.
 *
 * @property index la position dans la partie, comptée à partir de 1.
 * @property heroIdsAtTable les héros à la table à l'ouverture de la vague.
 * @property outOfSceneHeroIds les héros hors-scène : ils ne sont pas attendus pour déclarer.
 * @property choices les choix rangés par id de héros.
 * @property potionIdsByHero les potions bues cette vague, par héros.
 * @property closing non nul quand la vague est close.
 */
data class WaveState(
    val index: Int,
    val heroIdsAtTable: List<String>,
    val outOfSceneHeroIds: Set<String> = emptySet(),
    val choices: Map<String, WaveChoice> = emptyMap(),
    val potionIdsByHero: Map<String, List<String>> = emptyMap(),
    val closing: WaveClosing? = null,
) {
    /**
     * A broken rule throws IllegalArgumentException, so every built WaveState keeps them.
     */
    init {
        require(index >= 1) { "les vagues se comptent à partir de 1 : $index" }
        require(heroIdsAtTable.distinct().size == heroIdsAtTable.size) {
            "deux héros portent le même id à la table"
        }
        // A choice sits under its own hero's id, so the map key and choice.heroId never differ.
        require(choices.all { (heroId, choice) -> heroId == choice.heroId }) {
            "un choix rangé sous l'id d'un autre héros"
        }
        // Out-of-scene heroes at the table may still hold a choice; only ids absent from the table
        // fail.
        require(choices.keys.all { it in heroIdsAtTable }) { "un choix déposé par un héros qui n'est pas à la table" }
        require(potionIdsByHero.keys.all { it in heroIdsAtTable }) {
            "une potion bue par un héros qui n'est pas à la table"
        }
    }

    /**
     * This is independent of isComplete: a wave may be complete yet open, or closed with heroes
     * pending.
     */
    val isClosed: Boolean get() = closing != null

    /** Les héros **tenus à déclarer** : la table moins les hors-scène. */
    val awaitedHeroIds: List<String> get() = heroIdsAtTable.filterNot { it in outOfSceneHeroIds }

    /** Ceux qui n'ont pas encore déclaré. */
    val pendingHeroIds: List<String> get() = awaitedHeroIds.filterNot { choices.containsKey(it) }

    /** Vrai quand tous les héros attendus ont déclaré. */
    val isComplete: Boolean get() = pendingHeroIds.isEmpty()

    /** Les potions **bues cette vague** par ce héros, ou une liste vide. */
    fun potionsDrunkBy(heroId: String): List<String> = potionIdsByHero[heroId].orEmpty()
}
