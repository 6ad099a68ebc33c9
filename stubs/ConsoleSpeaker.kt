// Stand-in for the text-to-speech device, which the desktop doesn't have: each line the game
// asks to speak is printed on the console instead.
package com.elriren.stubs

import com.elriren.app.NarrationSpeaker

class ConsoleSpeaker : NarrationSpeaker {
    override fun speak(text: String) = println("🔊 $text")

    override fun stop() = println("🔇")
}
