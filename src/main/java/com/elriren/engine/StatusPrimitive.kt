package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Primitives of combat / status effects.
 *
 * Each primitive is the atom of an effect mechanic in the engine. A [StatusInfo]
 * references a primitive to tell the engine how the effect applies.
 */
@Serializable
enum class StatusPrimitive {
    /** Malus sur un type de tests. */
    @SerialName("disadvantage_on") DISADVANTAGE_ON,

    /** Bonus symétrique. */
    @SerialName("advantage_on") ADVANTAGE_ON,

    /** Skip the next turn. */
    @SerialName("skip_next") SKIP_NEXT,

    /** Forbid un type spécifique d'action. */
    @SerialName("forbid_action") FORBID_ACTION,

    /** Crushing result granted to the opponent. */
    @SerialName("crushing_for_opponent") CRUSHING_FOR_OPPONENT,

    /** Aggravated consequences. */
    @SerialName("aggravated_consequences") AGGRAVATED_CONSEQUENCES,

    /** Conditional untargetability. */
    @SerialName("untargetable_if") UNTARGETABLE_IF,

    /** Aggravation différée. */
    @SerialName("delayed_aggravation") DELAYED_AGGRAVATION,

    /** Modificateur de menace. */
    @SerialName("menace_delta") MENACE_DELTA,

    /** Actor out of the scene. */
    @SerialName("out_of_scene") OUT_OF_SCENE,
}
