package com.elriren.content

import com.elriren.engine.StatusDuration
import com.elriren.engine.StatusInfo
import com.elriren.engine.StatusPrimitive
import com.elriren.engine.StatusScope
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable content definition of a status, converted to engine form by toInfo. A missing
 * ladder yields a null track and step 0. Stats are passed as a set, so duplicate entries collapse.
 * Fields without defaults (default_duration, applies_to, id, name, primitive) must be present when
 * decoding.
 */
@Serializable
data class StatusDef(
    val id: String,
    val name: String,
    val primitive: StatusPrimitive,
    val params: StatusParamsDef = StatusParamsDef(),

    /** How long the status lasts when no duration is given. */
    @SerialName("default_duration") val defaultDuration: StatusDuration,

    /** What the status can be applied to. */
    @SerialName("applies_to") val appliesTo: StatusScope,

    /** True for incapacitating statuses. */
    val incapacitating: Boolean = false,

    /**
     * `ladder: {track, step}`. Null when the status does not sit on a ladder.
     */
    val ladder: LadderStepDef? = null,

    /**
     * `opposite_of`: id of the opposing status, or null when there is none.
     */
    @SerialName("opposite_of") val oppositeOf: String? = null,

    /** Optional icon id; null when the status has no icon. */
    @SerialName("icon_id") val iconId: String? = null,

    /** Narrative description of the status; empty by default. */
    val text: String = "",
) {
    /**
     * Convert to the [StatusInfo] the engine consumes. `name`, `icon_id` and `text`
     * are omitted; everything mechanical stays.
     */
    fun toInfo(): StatusInfo = StatusInfo(
        id = id,
        primitive = primitive,
        defaultDuration = defaultDuration,
        appliesTo = appliesTo,
        ladder = ladder?.track,
        ladderStep = ladder?.step ?: 0,
        oppositeOf = oppositeOf,
        incapacitating = incapacitating,
        stats = params.stats.toSet(),
    )
}
