/*
 * Runs AndroidSpeaker on Robolectric's shadowed TextToSpeech, driving each engine's init callback
 * by hand. The first test checks that text spoken before init is lost, that later lines queue,
 * which French voice is chosen, and that stop and shutdown reach the engine. The second checks
 * that an engine lacking French is shut down and replaced by another.
 */
package com.elriren.app

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AndroidSpeakerTest {

    /**
     * Normal latency and an empty feature set; only name, locale, quality and the network flag
     * vary between voices.
     */
    private fun voice(name: String, locale: Locale, quality: Int, network: Boolean = false) =
        Voice(name, locale, quality, Voice.LATENCY_NORMAL, network, emptySet())

    /**
     * The most recently created engine, which changes once the speaker replaces a refused one.
     */
    private fun lastEngine() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun speaksOnceReadyWithTheBestResidentFrenchVoiceAndStops() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
        // Three candidates: network at very high quality in France, local at very high quality in
        // Canada, and local at normal quality in France. The expected pick is the last one, so
        // being local and in France outweigh quality.
        ShadowTextToSpeech.addVoice(voice("fr-fr-x-net", Locale.FRANCE, Voice.QUALITY_VERY_HIGH, network = true))
        ShadowTextToSpeech.addVoice(voice("fr-ca-x-local", Locale.CANADA_FRENCH, Voice.QUALITY_VERY_HIGH))
        ShadowTextToSpeech.addVoice(voice("fr-fr-x-local", Locale.FRANCE, Voice.QUALITY_NORMAL))
        val speaker = AndroidSpeaker(RuntimeEnvironment.getApplication())
        val engine = lastEngine()

        // Spoken before init succeeds; the list asserted below leaves it out.
        speaker.speak("trop tôt")
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        speaker.speak("Grimbert s'éclaircit la gorge.")
        speaker.speak("La taverne se tait.")
        assertEquals(listOf("Grimbert s'éclaircit la gorge.", "La taverne se tait."), engine.spokenTextList)
        // QUEUE_ADD, so each line waits behind the previous one instead of cutting it off.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.queueMode)
        assertEquals("fr-fr-x-local", engine.currentVoice.name)

        speaker.stop()
        assertTrue(engine.isStopped)
        speaker.shutdown()
        assertTrue(engine.isShutdown)
        speaker.speak("après")
        // Still two lines: nothing is spoken after shutdown.
        assertEquals(2, engine.spokenTextList.size)
    }

    @Test
    fun anEngineWithoutFrenchGivesWayToTheDefaultOne() {
        val speaker = AndroidSpeaker(RuntimeEnvironment.getApplication())
        val google = lastEngine()
        // No language availability has been registered yet, so this engine has no French.
        google.onInitListener.onInit(TextToSpeech.SUCCESS) // no French: refused
        assertTrue(google.isShutdown)

        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH)
        // Fetched after French is made available; it must be a new instance created after the
        // refusal.
        val fallback = lastEngine()
        assertNotSame(google, fallback)
        fallback.onInitListener.onInit(TextToSpeech.SUCCESS)
        speaker.speak("Bonjour")
        assertEquals(listOf("Bonjour"), fallback.spokenTextList)
    }
}
