/*
 * Enumerates scene endings; kotlinx serialization reads and writes each constant by its
 * SerialName, so renaming a constant keeps stored names unchanged.
 */
package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How a scene ended; serializable under lower-case names. */
@Serializable
enum class SceneExit {
    @SerialName("vanquished") VANQUISHED,
    @SerialName("neutralized") NEUTRALIZED,
    @SerialName("accident") ACCIDENT,
    @SerialName("enemy_fled") ENEMY_FLED,
    @SerialName("taken") TAKEN,
    @SerialName("rout") ROUT,
    /**
     * Stored as rout_forced, a separate name from rout.
     */
    @SerialName("rout_forced") ROUT_FORCED,
}
