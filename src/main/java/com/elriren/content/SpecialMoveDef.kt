package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.SpecialMoveTargeting
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Special move — declarative card-play mechanic. The target is picked via
 * `target_rule` (defaults to FEWEST_SUCCESSES) and carries a list of effects
 * plus optional narration text.
 */
@Serializable
data class SpecialMoveDef(
    val name: String,
    val effects: List<Effect> = emptyList(),
    @SerialName("target_rule") val targetRule: SpecialMoveTargeting =
        SpecialMoveTargeting.FEWEST_SUCCESSES,
    val narration: String = "",
)
