/*
 * Holds one chat message as a role string and its text content.
 */
package com.elriren.ai

data class LlmMessage(
    val role: String,
    val content: String,
)
