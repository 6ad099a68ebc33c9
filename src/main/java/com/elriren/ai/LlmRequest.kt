/*
 * Bundles messages, token cap, temperature, JSON flag and timeout for one LlmTransport.complete
 * call.
 */
package com.elriren.ai

data class LlmRequest(
    val messages: List<LlmMessage>,
    val maxTokens: Int,
    val temperature: Double,
    val jsonObject: Boolean = false,
    val timeoutMs: Long = 20_000,
)
