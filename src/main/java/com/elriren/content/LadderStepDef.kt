/*
 * Serializable content record that pairs a Ladder track with an integer step.
 */
package com.elriren.content

import com.elriren.engine.Ladder
import kotlinx.serialization.Serializable

@Serializable
data class LadderStepDef(val track: Ladder, val step: Int)
