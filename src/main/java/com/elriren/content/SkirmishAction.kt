/*
 * Serializable record pairing an id and label with a Stat and separate success and failure
 * strings.
 */
package com.elriren.content

import com.elriren.engine.Stat
import kotlinx.serialization.Serializable

@Serializable
data class SkirmishAction(
    val id: String,
    val label: String,
    val stat: Stat,
    val success: String,
    val failure: String,
)
