/*
 * Serializable record holding a named flaw, its text and tags.
 */
package com.elriren.content

import kotlinx.serialization.Serializable

/**
 * Tags may be omitted from serialized input; they default to empty.
 */
@Serializable
data class Flaw(
    val name: String,
    val text: String,
    val tags: List<String> = emptyList(),
)
