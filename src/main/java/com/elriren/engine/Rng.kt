package com.elriren.engine

/**
 * The engine's source of chance, injectable so the dice stay testable and seedable.
 *
 * The injection contract is [roll]: a die of any side count, returning a value from 1 to [sides].
 * [d20] is sugar on top of it.
 */
interface Rng { fun roll(sides: Int): Int }

/** One die of 20. Sugar over [Rng.roll]. */
fun Rng.d20(): Int = roll(20)
