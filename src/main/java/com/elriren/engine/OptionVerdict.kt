package com.elriren.engine

/** Verdict de validation d'une option : acceptée (avec l'option retenue) ou rejetée + motif. */
data class OptionVerdict(val option: WaveOption?, val rejection: OptionRejection? = null) {
    /**
     * Acceptance depends only on option being non-null. rejection is not consulted.
     */
    val accepted: Boolean get() = option != null
}
