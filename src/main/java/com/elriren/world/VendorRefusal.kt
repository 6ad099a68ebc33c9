package com.elriren.world

import kotlinx.serialization.Serializable

/** Pourquoi un marchand ne vend pas à ce héros. */
@Serializable
enum class VendorRefusal {
    /** Le héros est banni par ce marchand. */
    HERO_BANNED,
    /** Le marchandage a déjà été utilisé. */
    HAGGLE_ALREADY_USED,
    /** Cette approche n'est pas disponible ici. */
    APPROACH_UNAVAILABLE,
    /** Cette approche a déjà été tentée avec ce marchand. */
    APPROACH_ALREADY_DONE,
    /** L'article est au-dessus du palier de catalogue accessible. */
    TIER_LOCKED,
    /** Pas assez d'or. */
    NOT_ENOUGH_GOLD,
}
