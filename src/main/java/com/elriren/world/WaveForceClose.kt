package com.elriren.world

import com.elriren.engine.WaveClosure

/**
 * Résultat d'une clôture forcée de vague : l'état de session et le verdict
 * ([WaveClosure.Outcome]).
 */
data class WaveForceClose(
    val state: SessionState,
    val outcome: WaveClosure.Outcome,
)
