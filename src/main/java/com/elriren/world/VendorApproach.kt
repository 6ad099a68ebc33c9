package com.elriren.world

import com.elriren.engine.Stat
import com.elriren.engine.UniversalMold
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How the player approaches a vendor. Most approaches map to a
 * [UniversalMold]; those with a [stat] need a roll, the others resolve on
 * their own.
 */
@Serializable
enum class VendorApproach(
    val jsonId: String,
    val mold: UniversalMold?,
    val stat: Stat?,
    /** Mood the approach lands the vendor in, or null when it has no fixed mood. */
    val fixedMood: VendorMood?,
) {
    /**
     * No stat, so needsRoll is false: these resolve without a check, straight to their fixed mood.
     */
    @SerialName("frapper") STRIKE("frapper", UniversalMold.STRIKE, null, VendorMood.VEXED),

    @SerialName("attendre") WAIT("attendre", UniversalMold.WAIT, null, VendorMood.SOFTENED),

    /** DEX check. */
    @SerialName("chaparder") PILFER("chaparder", UniversalMold.PILFER, Stat.DEXTERITY, VendorMood.ROBBED),

    /** BANTER check. */
    @SerialName("parler") TALK("parler", UniversalMold.TALK, Stat.BANTER, null),

    /** Has no mold of its own. */
    @SerialName("cobaye") COBAYE("cobaye", null, null, VendorMood.DELIGHTED);

    /** Whether this approach calls for a check. */
    val needsRoll: Boolean get() = stat != null

    companion object {
        private val byJsonId = entries.associateBy { it.jsonId }
        fun fromJsonId(id: String): VendorApproach? = byJsonId[id]
        /**
         * COBAYE has no mold, so it is never returned here; every other mold appears once, so the
         * first match is the only one.
         */
        fun fromMold(mold: UniversalMold): VendorApproach? = entries.firstOrNull { it.mold == mold }
    }
}
