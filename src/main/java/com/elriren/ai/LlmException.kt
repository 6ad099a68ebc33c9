package com.elriren.ai

/** Échec d'un appel au transport LLM. */
class LlmException(message: String, cause: Throwable? = null) : Exception(message, cause)
