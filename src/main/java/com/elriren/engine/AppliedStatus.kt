/*
 * Serializable pairing of a status id with how long it lasts.
 */
package com.elriren.engine

import kotlinx.serialization.Serializable

@Serializable
data class AppliedStatus(
    val statusId: String,
    val duration: StatusDuration,
)
