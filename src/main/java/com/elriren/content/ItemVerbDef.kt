package com.elriren.content

import com.elriren.engine.Effect
import com.elriren.engine.Frequency
import com.elriren.engine.Stat
import kotlinx.serialization.Serializable

/**
 * An item power/verb definition: an optional stat, an effect, and how often it can be used.
 *
 * @property passive Whether the power is passive.
 */
@Serializable
data class ItemVerbDef(
    val id: String,
    val name: String,
    val stat: Stat? = null,
    val effect: Effect,
    val frequency: Frequency = Frequency.PER_SCENE,
    val passive: Boolean = false,
)
