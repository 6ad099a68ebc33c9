package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An NPC who fights alongside the party.
 */
@Serializable
data class CompanionDef(
    val id: String,
    val name: String,
    @SerialName("class_id") val classId: String,
    /** Whether this companion is a grumbler. */
    val grumbler: Boolean = false,
    /** Free-text personality description of this NPC. */
    val personality: String,
    /** Dialogue lines keyed by role. */
    val lines: Map<String, List<String>> = emptyMap(),
    /** Which companion speaks first when several could; the highest wins. */
    val priority: Int = 0,
)
