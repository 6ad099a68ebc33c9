package com.elriren.ai

import com.elriren.narrate.FrenchText

/**
 * Expands the arbiter's template and substitutes values — no model call.
 */
class TemplateSceneNarrator : SceneNarrator {

    /**
     * Clamping runs after substitution, so the sentence limit applies to the text as finally read,
     * inserted values included.
     */
    override fun narrate(packet: ScenePacket): String =
        FrenchText.clampSentences(
            FrenchText.substitute(packet.arbiterText, packet.values),
            packet.maxSentences,
        )
}
