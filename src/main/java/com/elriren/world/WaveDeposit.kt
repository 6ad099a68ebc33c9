package com.elriren.world

import com.elriren.engine.WaveSubmission

/**
 * Résultat d'un dépôt de vague : l'état de session et le verdict.
 */
data class WaveDeposit(
    val state: SessionState,
    val outcome: WaveSubmission.Outcome,
) {
    /**
     * Computed from outcome on every read, so it is never stored apart from the verdict.
     */
    val accepted: Boolean get() = outcome.isAccepted
}
