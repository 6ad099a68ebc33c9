package com.elriren.ai

import kotlinx.serialization.Serializable

/** One entry of the Chronicle. */
@Serializable
data class ChronicleEntry(
    val beatId: String,
    val text: String,
    val tags: List<String> = emptyList()
)
