package com.elriren.ai

/**
 * Produit la narration d'une scène.
 */
interface SceneNarrator {
    /** Produit la couleur de la scène depuis un [ScenePacket], ou null. */
    fun narrate(packet: ScenePacket): String?
}
