package com.elriren.world

/**
 * Une entrée du catalogue de ce marchand.
 *
 * @property itemId identifiant de l'objet en vente.
 * @property basePrice son prix catalogue (>= 0).
 * @property tier    palier de catalogue (>= 1).
 */
data class VendorOffer(val itemId: String, val basePrice: Int, val tier: Int = 1) {
    /**
     * Throws IllegalArgumentException on construction; price 0 and tier 1 are the lowest accepted
     * values.
     */
    init {
        require(basePrice >= 0) { "prix de base négatif : $basePrice" }
        require(tier >= 1) { "palier de catalogue invalide : $tier" }
    }
}
