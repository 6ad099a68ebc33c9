package com.elriren.engine

/**
 * SplitMix64 : tout le hasard tient dans [state], que la session sauvegarde puis redonne ; le même
 * état rend les mêmes jets.
 */
class SplitMixRng(state: Long) : Rng {
    var state: Long = state
        private set

    private fun next(): Long {
        state += -0x61c8864680b583ebL
        var z = state
        z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
        z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
        return z xor (z ushr 31)
    }

    override fun roll(sides: Int): Int {
        require(sides >= 1) { "un dé a au moins une face : $sides" }
        return ((next() ushr 1) % sides).toInt() + 1
    }
}
