package com.elriren.engine

/**
 * Le Chef du Groupe, stocké sur [Party] (`leaderId`). Il donne des Ordres, qui accordent un
 * avantage à la cible ; un seul Ordre par scène ([Party.ordersUsedThisScene]).
 */
object Leadership {
    /** Désigne [heroId] comme Chef du Groupe. */
    fun electLeader(party: Party, heroId: String): Party = party.copy(leaderId = heroId)

    /**
     * Un groupe d'un seul Aventurier et sans Chef prend cet Aventurier pour Chef ; tout autre
     * groupe est rendu tel quel.
     */
    fun ensureLeader(party: Party): Party =
        if (party.leaderId == null && party.heroes.size == 1) {
            // The size check guarantees that single() finds exactly one hero.
            party.copy(leaderId = party.heroes.single().id)
        } else {
            party
        }

    /**
     * Le Chef donne un Ordre à [targetId], qui reçoit un avantage. Sans Chef, ou si un Ordre a
     * déjà été donné dans la scène, rien ne change.
     */
    fun giveOrder(party: Party, targetId: String): Party {
        // With no leader, nothing changes: no advantage is given and the counter stays as it is.
        if (party.leaderId == null) return party
        // Only one order per scene; onSceneEnd resets this counter to 0, allowing a new order.
        if (party.ordersUsedThisScene >= Tunables.LEADER_ORDERS_PER_SCENE) return party
        val target = party.hero(targetId)
        return party.withHero(target.copy(pendingAdvantage = true))
            .copy(ordersUsedThisScene = party.ordersUsedThisScene + 1)
    }

    /** Consomme l'avantage de [heroId]. */
    fun consumeAdvantage(party: Party, heroId: String): Party =
        party.withHero(party.hero(heroId).copy(pendingAdvantage = false))

    /**
     * En fin de scène, retire l'avantage de chaque Aventurier et réinitialise le compteur
     * d'Ordres.
     */
    fun onSceneEnd(party: Party): Party {
        // Advantages not consumed during the scene are lost here.
        val cleaned = party.heroes.map { it.copy(pendingAdvantage = false) }
        return party.copy(heroes = cleaned, ordersUsedThisScene = 0)
    }

    /**
     * Mutinerie : [newLeaderId] devient Chef et l'ancien Chef, s'il y en avait un, rejoint les
     * Chefs déchus.
     */
    fun mutiny(party: Party, newLeaderId: String): Party =
        party.copy(
            leaderId = newLeaderId,
            deposedLeaderIds = party.deposedLeaderIds + listOfNotNull(party.leaderId),
        )
}
