package com.elriren.engine

/**
 * Construction du bloc de caractéristiques.
 *
 * Base 9, bornée à [4, 14] après allocation libre du joueur, et les paliers de rôles :
 * primaire +3, secondaire +1, faiblesse −3.
 */

/**
 * Fabrique le bloc de caractéristiques d'un perso.
 *
 * @param roles rôles primaire / secondaire / faiblesse.
 * @param freeAllocation allocation libre du joueur par-dessus base + paliers,
 *   carac → valeur déjà distribuée. Absent = 0.
 * @param base valeur de base uniforme (9 par défaut).
 * @return une valeur par entrée de [Stat], dans [4, 14].
 */
fun buildStats(
    roles: StatRoles,
    freeAllocation: Map<Stat, Int> = emptyMap(),
    base: Int = Tunables.CREATION_BASE,
): Map<Stat, Int> = Stat.entries.associateWith { stat ->
    val rolePalier = when (stat) {
        // The init checks make the three roles distinct, so branch order never changes the result;
        // a null secondary never matches a stat.
        roles.primary -> Tunables.CREATION_PRIMARY_BONUS
        roles.secondary -> Tunables.CREATION_SECONDARY_BONUS
        roles.weak -> -Tunables.CREATION_WEAK_MALUS
        else -> 0
    }
    // Clamping applies once to the full sum, so a large allocation is cut off: primary 9 + 3 + 4 =
    // 16 becomes 14, and weak 9 − 3 − 3 = 3 becomes 4.
    val total = base + rolePalier + (freeAllocation[stat] ?: 0)
    total.coerceIn(Tunables.STAT_MIN, Tunables.STAT_MAX)
}
