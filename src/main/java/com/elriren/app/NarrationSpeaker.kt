package com.elriren.app

/**
 * Narration output. The platform implementation voices the prose lines it
 * is given.
 */
interface NarrationSpeaker {
    /** Speak [text]. */
    fun speak(text: String)

    /** Stop any in-progress speech. */
    fun stop()
}
