package com.elriren.ai

import kotlinx.serialization.Serializable

/** Одна запись Хроники */
@Serializable
data class ChronicleEntry(
    val beatId: String,
    val text: String,
    val tags: List<String> = emptyList()
)
