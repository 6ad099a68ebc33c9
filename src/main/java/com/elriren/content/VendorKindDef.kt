/*
 * Lists the two vendor kinds VendorDef.kind takes, serialized as lowercase names.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VendorKindDef {
    @SerialName("merchant") MERCHANT,
    @SerialName("scientist") SCIENTIST,
}
