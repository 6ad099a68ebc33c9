package com.elriren.app

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.util.Log

import java.util.Locale

/**
 * Local Android text-to-speech.
 *
 *  - **Engine:** prefer Google TTS (`com.google.android.tts`) when installed,
 *    falling back to the default engine.
 *  - **Voice:** the best *resident* French voice, never a network one
 *    (`isNetworkConnectionRequired` is excluded) and never an uninstalled one.
 *  - **Character:** a slight pitch drop ([GRIMBERT_PITCH]) and a measured pace
 *    ([GRIMBERT_RATE]).
 *
 * The chosen engine and voice, and the available French voices, are logged
 * under [TAG].
 */
class AndroidSpeaker(context: Context) : NarrationSpeaker {
    private var tts: TextToSpeech? = null
    private var ready = false

    init {
        start(context, PREFERRED_ENGINES)
    }

    /** Walk the candidate engines in order, falling back to the default last. */
    private fun start(context: Context, candidates: List<String?>) {
        val engine = candidates.firstOrNull()
        // The listener may fire before the constructor returns, so the engine can still be null.
        var attempt: TextToSpeech? = null
        val listener = TextToSpeech.OnInitListener { status ->
            onInit(context, status, attempt, engine, candidates)
        }
        attempt = if (engine == null) {
            TextToSpeech(context, listener)
        } else {
            TextToSpeech(context, listener, engine)
        }
    }

    private fun onInit(
        context: Context,
        status: Int,
        engine: TextToSpeech?,
        engineName: String?,
        remaining: List<String?>,
    ) {
        // Even a successful init is rejected when the engine offers no French, so the next engine
        // gets its chance.
        if (status == TextToSpeech.SUCCESS && engine != null && configure(engine, engineName)) {
            tts = engine
            ready = true
        } else {
            engine?.shutdown()
            // Only the next candidate is tried; when the last one fails, ready stays false and
            // every speak is silently dropped.
            if (remaining.size > 1) start(context, remaining.drop(1))
        }
    }

    /** Returns false when this engine has no French to offer. */
    private fun configure(engine: TextToSpeech, engineName: String?): Boolean {
        // Any other result, such as a country-specific match, counts as usable French.
        when (engine.setLanguage(Locale.FRENCH)) {
            TextToSpeech.LANG_MISSING_DATA, TextToSpeech.LANG_NOT_SUPPORTED -> return false
        }
        val voice = bestFrenchVoice(engine)
        // With no resident French voice, the engine keeps its own default voice for the locale.
        if (voice != null) engine.voice = voice

        engine.setPitch(GRIMBERT_PITCH)
        engine.setSpeechRate(GRIMBERT_RATE)

        Log.i(TAG, "moteur=${engineName ?: "défaut"} voix=${voice?.name ?: "défaut"} qualité=${voice?.quality}")
        Log.i(TAG, "voix fr disponibles = ${frenchVoices(engine).joinToString { "${it.name}(${it.quality})" }}")
        return true
    }

    private fun bestFrenchVoice(engine: TextToSpeech): Voice? =
        frenchVoices(engine)
            .sortedWith(
                // France first, then quality, generic voices last, then latency and name.
                compareByDescending<Voice> { it.locale.country == "FR" || it.locale.country == "FRA" }
                    .thenByDescending { it.quality }
                    // Generic "…-language" voices rank after named ones.
                    .thenBy { it.name.endsWith(GENERIC_VOICE_SUFFIX) }
                    .thenBy { it.latency }
                    .thenBy { it.name },
            )
            .firstOrNull()

    private fun frenchVoices(engine: TextToSpeech): List<Voice> =
        runCatching { engine.voices }.getOrNull().orEmpty()
            .filter { it.locale.language == "fr" || it.locale.language == "fra" }
            .filterNot { it.isNetworkConnectionRequired }
            .filterNot { it.features.orEmpty().contains("notInstalled") }

    override fun speak(text: String) {
        // Text arriving before init succeeds is discarded, not queued for later.
        if (!ready) return
        // QUEUE_ADD plays after current speech instead of interrupting it; identical texts share
        // one utterance id.
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
    }

    override fun stop() {
        tts?.stop()
    }

    fun shutdown() {
        tts?.shutdown()
        // Clearing the engine turns later speak and stop calls into no-ops.
        tts = null
    }

    private companion object {
        const val TAG = "ElrirenTTS"

        const val GRIMBERT_PITCH = 0.95f
        const val GRIMBERT_RATE = 0.95f

        // Name suffix of an engine's generic, unnamed voice for a locale.
        const val GENERIC_VOICE_SUFFIX = "-language"

        /**
         * Null stands for the system default engine; placed last, it is the final fallback.
         */
        val PREFERRED_ENGINES: List<String?> = listOf("com.google.android.tts", null)
    }
}
