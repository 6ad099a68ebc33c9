package com.elriren.ai

/**
 * Writes a finished run, described by a [ChronicleRequest], into a [ChronicleCard].
 */
public interface Chronicler {
    /**
     * Must return a card for every request; the return type allows no null.
     */
    public fun chronicle(request: ChronicleRequest): ChronicleCard
}
