package com.elriren.network

/**
 * Ce que le joueur a appris de sa place : son identité (Seated), la dernière vue (View),
 * l'histoire accumulée (Story), la fin (Ended), le dernier refus et la séquence client
 * refusée (Received).
 */
data class SeatState(
    val heroId: String? = null,
    val heroName: String? = null,
    val view: SeatView? = null,
    val story: List<String> = emptyList(),
    val ended: String? = null,
    val refusal: RefusalReason? = null,
    val refusedSeq: Long? = null,
    /** Plus haut numéro de séquence reçu. */
    val seq: Long = 0L,
) {
    /**
     * Depends on heroId alone, which only a Seated message sets; a heroName without a heroId does
     * not count.
     */
    val seated: Boolean get() = heroId != null
}
