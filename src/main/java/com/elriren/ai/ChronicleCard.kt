package com.elriren.ai

import kotlinx.serialization.Serializable

/** The Chronicle's "cover". */
@Serializable
data class ChronicleCard(
    val title: String,
    val facts: List<String>,
    val shameMoment: String?,
    val story: String
)
