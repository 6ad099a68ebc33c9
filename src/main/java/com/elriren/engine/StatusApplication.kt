package com.elriren.engine

/** Résultat d'une tentative d'application d'un statut. */
data class StatusApplication(
    val pile: StatusPile,
    val outcome: Outcome,
    /** Id du statut retiré au passage, s'il y en a un. */
    val displaced: String? = null,
) {
    /**
     * Every outcome, refusals included, carries a pile; displaced stays null unless set.
     */
    enum class Outcome {
        APPLIED,
        REFRESHED,
        CANCELLED_BY_OPPOSITE,    // opposé présent : les deux s'annulent
        APPLIED_PUSHING_OUT_OLDEST,
        REFUSED_OUTSIDE_DANGER,
        REFUSED_WRONG_TARGET,
        REFUSED_UNKNOWN,
    }
}
