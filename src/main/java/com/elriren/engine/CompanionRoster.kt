/*
 * Holds the serializable roster of active and fallen companion ids, and rejects any duplicate
 * within a list or any id found in both lists.
 */
package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * L'état durable de la compagnie : qui marche, qui est tombé.
 */
@Serializable
data class CompanionRoster(
    val activeIds: List<String> = emptyList(),
    val fallenIds: List<String> = emptyList(),
) {
    /**
     * Runs on every construction, including copy, so any roster that breaks these rules throws
     * IllegalArgumentException.
     */
    init {
        require(activeIds.distinct().size == activeIds.size) {
            "un compagnon ne peut pas être deux fois dans la compagnie"
        }
        require(fallenIds.distinct().size == fallenIds.size) {
            "un compagnon ne peut pas être tombé deux fois"
        }
        require(activeIds.none { it in fallenIds }) {
            "un compagnon tombé ne marche plus avec la compagnie"
        }
    }

    fun isActive(companionId: String): Boolean =
        companionId in activeIds
}
