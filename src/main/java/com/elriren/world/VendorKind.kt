/*
 * Lists the vendor kinds an encounter can resolve against, each serialized under its jsonId
 * string.
 */
package com.elriren.world

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which kind of vendor an encounter resolves against.
 */
@Serializable
enum class VendorKind(val jsonId: String) {
    @SerialName("merchant") MERCHANT("merchant"),
    @SerialName("scientist") SCIENTIST("scientist");

    companion object {
        private val byJsonId = entries.associateBy { it.jsonId }
        /**
         * An unknown id returns null instead of throwing.
         */
        fun fromJsonId(id: String): VendorKind? = byJsonId[id]
    }
}
