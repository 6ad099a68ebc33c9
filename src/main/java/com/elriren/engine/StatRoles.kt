package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * Rôles de caractéristiques d'un perso.
 *
 * Invariants vérifiés à la construction : la faiblesse est distincte de la
 * primaire, et la secondaire (si présente) est distincte des deux autres.
 */
@Serializable
data class StatRoles(
    val primary: Stat,
    val secondary: Stat? = null,
    val weak: Stat,
) {
    /**
     * A null secondary passes both checks, since primary and weak are never null.
     */
    init {
        require(primary != weak) { "une carac ne peut pas être à la fois principale et faible" }
        require(secondary != primary && secondary != weak) {
            "la carac secondaire doit être distincte de la principale et de la faiblesse"
        }
    }
}
