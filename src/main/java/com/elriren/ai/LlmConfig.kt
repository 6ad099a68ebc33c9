package com.elriren.ai

/**
 * Configuration du fournisseur LLM. Base URL vide = désactivé.
 */
data class LlmConfig(
    val baseUrl: String,
    val apiKey: String,
    val model: String = "elriren",
    val timeoutMs: Long = 20_000,
) {
    /**
     * A whitespace-only base URL also counts as blank, so it disables the provider.
     */
    val enabled: Boolean get() = baseUrl.isNotBlank()
}
