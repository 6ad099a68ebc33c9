package com.elriren.content

import com.elriren.engine.Ladder
import com.elriren.engine.Stat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Per-kind tunable params; every field is optional. */
@Serializable
data class StatusParamsDef(
    val stats: List<Stat> = emptyList(),
    @SerialName("action_tag") val actionTag: String? = null,
    val condition: String? = null,
    val amount: Int? = null,
    val kind: String? = null,
    val ladder: Ladder? = null,
)
