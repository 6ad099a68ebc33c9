package com.elriren.engine

/** How many dice to roll and which one to keep. */
enum class RollMode { NORMAL, ADVANTAGE, DISADVANTAGE }
