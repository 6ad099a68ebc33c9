/*
 * Wraps a list of IconDef entries so a whole icon set serializes as one object under the key
 * icons.
 */
package com.elriren.stage

import kotlinx.serialization.Serializable

@Serializable
data class IconsFile(val icons: List<IconDef>)
