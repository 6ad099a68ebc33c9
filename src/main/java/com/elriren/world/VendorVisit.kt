package com.elriren.world

import kotlinx.serialization.Serializable

/**
 * État d'une visite chez un vendeur : humeur, compteur de Marchander
 * (jamais négatif), article à demi-prix (nullable) et drapeau d'approche.
 */
@Serializable
data class VendorVisit(
    val vendorId: String,
    val kind: VendorKind,
    val mood: VendorMood = VendorMood.NEUTRAL,
    val haggleAttempts: Int = 0,
    val halfPriceItemId: String? = null,
    val approachDone: Boolean = false,
) {
    /**
     * Runs for every construction, copy() and deserialization included, so a negative haggle count
     * throws IllegalArgumentException.
     */
    init {
        require(haggleAttempts >= 0) {
            "compteur de Marchander négatif : $haggleAttempts"
        }
    }
}
