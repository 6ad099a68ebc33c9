package com.elriren.world

import kotlinx.serialization.Serializable

/**
 * Ce qu'un marchand a retenu des héros.
 *
 * Immuable et sérialisable.
 *
 * @property vendorId        Le marchand qui a la mémoire.
 * @property kind            Le genre de marchand.
 * @property bannedHeroIds   Les héros refusés.
 * @property grudgeHeroIds   Les héros envers qui le marchand garde rancune.
 * @property visits          Nombre de visites.
 */
@Serializable
data class VendorMemory(
    val vendorId: String,
    val kind: VendorKind,
    val bannedHeroIds: Set<String> = emptySet(),
    val grudgeHeroIds: Set<String> = emptySet(),
    val visits: Int = 0,
) {
    /** Vrai si au moins un héros figure dans [grudgeHeroIds]. */
    val hasTradeGrudge: Boolean get() = grudgeHeroIds.isNotEmpty()
}
