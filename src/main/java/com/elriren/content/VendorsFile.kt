package com.elriren.content

import kotlinx.serialization.Serializable

/**
 * Vendor catalog: the list of all vendor definitions.
 */
@Serializable
data class VendorsFile(val vendors: List<VendorDef>)
