package com.elriren.engine

/** Static info for a status : quick reference to understand its display, stacking and interactions. */
data class StatusInfo(
    /** Stable identifier of the status. */
    val id: String,
    /** Primitive determining the status's mechanical effect. */
    val primitive: StatusPrimitive,
    /** Default duration when applied without explicit override. */
    val defaultDuration: StatusDuration,
    /** Acquisition scope : applicable to hero, monster, or both. */
    val appliesTo: StatusScope,
    /** Link to a ladder, or null for an atomic status. */
    val ladder: Ladder? = null,
    /**
     * Step of the status within its ladder (0 = entry).
     * Meaningless if [ladder] == null.
     */
    val ladderStep: Int = 0,
    /** id of the opposite status, if any. */
    val oppositeOf: String? = null,
    /** True si le status rend l'acteur incapable d'agir. */
    val incapacitating: Boolean = false,
    /** Stats concernées par le statut ; vide par défaut. */
    val stats: Set<Stat> = emptySet()
)
