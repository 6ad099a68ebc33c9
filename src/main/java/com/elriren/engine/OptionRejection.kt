package com.elriren.engine

/** Why an offered option was not coined. */
enum class OptionRejection {
    /** Neither a universal mold, a skill, nor a held verb. */
    UNKNOWN_MOLD,

    /** Annexed by the engine; the optioneer cannot have it. */
    ENGINE_ANNEX_CLAIMED,

    /**
     * Ordinals follow declaration order, so inserting an entry mid-list shifts every later
     * ordinal.
     */
    STAT_NOT_ALLOWED,

    EFFECT_OUT_OF_GRAMMAR,

    /** A status with a target the fiction has not declared, or a target that does not fit the status. */
    STATUS_WRONG_TARGET,
    LABEL_HAS_DIGIT,
    LABEL_REPEATED,
    LABEL_UNUSABLE,
}
