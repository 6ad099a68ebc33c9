package com.elriren.ai

/**
 * Transport vers le fournisseur LLM : envoie la requête et retourne le contenu brut de la réponse.
 */
interface LlmTransport {
    /**
     * Returns the raw response content; any parsing is left to callers.
     */
    suspend fun complete(request: LlmRequest): String
}
