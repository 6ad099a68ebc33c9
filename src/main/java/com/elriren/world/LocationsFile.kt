/*
 * Serializable wrapper that holds all location definitions as one list under the locations key.
 */
package com.elriren.world

import com.elriren.content.LocationDef
import kotlinx.serialization.Serializable

@Serializable
data class LocationsFile(val locations: List<LocationDef>)
