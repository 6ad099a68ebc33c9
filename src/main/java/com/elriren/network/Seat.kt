package com.elriren.network

/**
 * La pure réduction du côté joueur : l'enveloppe lue refait le [SeatState] (claim réussi,
 * vue livrée, histoire du foyer, fin, et — surtout — l'[HostMessage.Received] qui décide si
 * le table a retenu l'action). Ni réseau ni effet.
 */
object Seat {
    /** L'histoire se limite aux derniers dits du foyer. */
    const val STORY_KEPT = 12

    /**
     * Replie les enveloppes reçues, triées par séquence. Le message qu'on ne sait pas décoder
     * est écarté, mais sa séquence compte quand même.
     */
    fun consume(state: SeatState, envelopes: List<Envelope>): SeatState =
        envelopes.sortedBy { it.seq }.fold(state) { courant, enveloppe ->
            val withSeq = courant.copy(seq = maxOf(courant.seq, enveloppe.seq))
            // seq has already been raised, so a payload that fails to decode is dropped but still
            // counts toward the highest sequence seen.
            val message = runCatching {
                protocolJson.decodeFromString(HostMessage.serializer(), enveloppe.payload)
            }.getOrNull() ?: return@fold withSeq
            applique(withSeq, message)
        }

    private fun applique(state: SeatState, message: HostMessage): SeatState = when (message) {
        is HostMessage.Seated -> state.copy(heroId = message.heroId, heroName = message.heroName)
        is HostMessage.View -> state.copy(view = message.view)
        is HostMessage.Story -> state.copy(story = (state.story + message.text).takeLast(STORY_KEPT))
        is HostMessage.Ended -> state.copy(ended = message.endingText)
        is HostMessage.Received -> if (message.accepted) {
            // An accepted action clears any earlier refusal, so a stale refusal never survives a
            // later success.
            state.copy(refusal = null, refusedSeq = null)
        } else {
            // Only the latest refusal is kept: a newer one overwrites both the reason and the
            // refused client sequence.
            state.copy(refusal = message.refusal, refusedSeq = message.clientSeq)
        }
    }

    /** Marque le refus comme vu : l'efface de l'état. */
    fun acknowledgeRefusal(state: SeatState): SeatState = state.copy(refusal = null, refusedSeq = null)
}
