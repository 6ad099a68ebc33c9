package com.elriren.app

import com.elriren.ai.AiLayer

/**
 * Holds the process-wide AI layer; null until one is set.
 */
object AiRuntime {
    /**
     * Callers must handle null, since nothing sets a default and any code may replace it.
     */
    var layer: AiLayer? = null
}
