package com.elriren.engine

/**
 * The failing hero's consequence: how many steps to take on the wound and panic
 * ladders, and which ladder leads. Zero steps on both ladders is a comic price only.
 */
data class Consequence(val woundSteps: Int = 0, val panicSteps: Int = 0, val leadingLadder: Ladder = Ladder.WOUND) {
  /**
   * The leading ladder plays no part here; only the step counts decide.
   */
  fun isComicPriceOnly(): Boolean = woundSteps == 0 && panicSteps == 0
}
