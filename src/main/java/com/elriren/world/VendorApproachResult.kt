package com.elriren.world

/**
 * Outcome of resolving a vendor approach. A refused approach carries a
 * [refusal]; [accepted] is true when there is none.
 */
data class VendorApproachResult(
    val visit: VendorVisit,
    val memory: VendorMemory,
    /** Id of the item stolen during the approach, if any. */
    val stolenItemId: String? = null,
    /** The vendor gave a free item. */
    val freeGift: Boolean = false,
    /** The vendor banned the player. */
    val banned: Boolean = false,
    /** The vendor holds a grudge. */
    val grudge: Boolean = false,
    /** The player drinks a dubious potion. */
    val drinksDubiousPotion: Boolean = false,
    /** Non-null when the approach could not happen. */
    val refusal: VendorRefusal? = null,
) {
    /**
     * Derived only from refusal, so a refused result reads as not accepted whatever the other
     * flags say.
     */
    val accepted: Boolean get() = refusal == null
}
