package com.elriren.world

/**
 * Cotation d'un [VendorOffer].
 *
 * @property itemId  identifiant de l'objet.
 * @property price   prix demandé.
 * @property refusal pourquoi il ne vend pas ; `null` = achat possible.
 */
data class VendorQuote(val itemId: String, val price: Int, val refusal: VendorRefusal? = null) {
    /**
     * Depends on refusal alone; price is never checked here.
     */
    val available: Boolean get() = refusal == null
}
