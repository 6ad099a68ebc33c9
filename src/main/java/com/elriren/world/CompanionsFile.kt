/*
 * Serializable wrapper for the list of companion definitions decoded from the companions file.
 */
package com.elriren.world

import com.elriren.content.CompanionDef
import kotlinx.serialization.Serializable

@Serializable
data class CompanionsFile(val companions: List<CompanionDef>)
