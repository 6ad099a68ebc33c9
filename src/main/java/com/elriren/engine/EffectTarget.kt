/*
 * Names where an effect lands, serialized as lowercase snake-case strings, and marks which targets
 * fall on the enemy side.
 */
package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Effect targets. */
@Serializable
enum class EffectTarget {
    @SerialName("self") SELF,
    @SerialName("ally") ALLY,
    @SerialName("all_allies") ALL_ALLIES,
    @SerialName("enemy") ENEMY,
    @SerialName("all_enemies") ALL_ENEMIES,
    ;

    /**
     * Only ENEMY and ALL_ENEMIES count; SELF, ALLY and ALL_ALLIES give false.
     */
    val isEnemySide: Boolean get() = this == ENEMY || this == ALL_ENEMIES
}
