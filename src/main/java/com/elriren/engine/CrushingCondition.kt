package com.elriren.engine

/**
 * A condition on the monster that allows a crushing blow.
 */
sealed interface CrushingCondition {
  /** The monster is afflicted with [statusId]. */
  data class EnemyHasStatus(val statusId: String) : CrushingCondition

  /** The monster is enraged. */
  data object EnemyEnragedAtSelf : CrushingCondition

  /** The monster is incapacitated. */
  data object EnemyIncapacitated : CrushingCondition

  /** The monster's weakness is known. */
  data object EnemyWeaknessKnown : CrushingCondition
}
