package com.elriren.engine

/**
 * How a companion resolved an order:
 *  - [OBEYS]: plain obedience.
 *  - [OBEYS_HELD_BY_HAT]: obeys, held to it by the hat check.
 *  - [DISOBEYS]: does not obey.
 */
enum class CompanionOrderOutcome { OBEYS, OBEYS_HELD_BY_HAT, DISOBEYS }
