/*
 * Serializable, immutable party state; hero lookups and updates match on id, and an update returns
 * a new copy.
 */
package com.elriren.engine

import kotlinx.serialization.Serializable

@Serializable
data class Party(
    val heroes: List<Hero>,
    val name: String = "",
    val progress: CeremonyProgress = CeremonyProgress(),
    val leaderId: String? = null,
    val ordersUsedThisScene: Int = 0,
    val deposedLeaderIds: List<String> = emptyList(),
    val telemetry: Map<String, Int> = emptyMap(),
    val titles: Set<String> = emptySet(),
) {
    /**
     * Throws NoSuchElementException when no hero has this id; heroOrNull returns null instead.
     */
    fun hero(id: String): Hero = heroes.first { it.id == id }
    fun heroOrNull(id: String): Hero? = heroes.firstOrNull { it.id == id }
    /**
     * Replaces every hero with the same id; if none matches, the copy keeps the same heroes.
     */
    fun withHero(updated: Hero): Party = copy(heroes = heroes.map { if (it.id == updated.id) updated else it })

    /** The party's power rank, computed on demand from its heroes' levels. */
    fun powerRank(): Int = DangerScene.powerRankOfParty(heroes.map { it.level })
}
