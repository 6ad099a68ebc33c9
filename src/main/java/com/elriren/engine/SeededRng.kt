package com.elriren.engine

import kotlin.random.Random

/** Default implementation: a single [Random], seedable for reproducible tests. */
class SeededRng(seed: Long) : Rng {
    private val random = Random(seed)
    /**
     * The upper bound is exclusive, giving 1..sides. sides below 1 throws.
     */
    override fun roll(sides: Int): Int = random.nextInt(1, sides + 1)
}
