package com.elriren.content

import kotlinx.serialization.Serializable

/** Root of the serialized status catalog. */
@Serializable
data class StatusesFile(val statuses: List<StatusDef>)
