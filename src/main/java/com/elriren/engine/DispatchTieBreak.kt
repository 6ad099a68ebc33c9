package com.elriren.engine

import kotlinx.serialization.Serializable

/**
 * La règle de départage appliquée.
 */
@Serializable
enum class DispatchTieBreak {
    /** Le moins équipé l'emporte. */
    LEAST_EQUIPPED,

    /** Celui qui a le plus de réussites l'emporte. */
    MOST_SUCCESSES,

    /** Le découvreur l'emporte. */
    DISCOVERER,

    /** Un tirage graîné a choisi. */
    SEEDED_DRAW,

    /** Aucun héros n'est éligible. */
    NO_ELIGIBLE_HERO,
}
