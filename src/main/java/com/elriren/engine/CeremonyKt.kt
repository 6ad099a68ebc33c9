@file:JvmName("CeremonyKt")

package com.elriren.engine

/** XP awarded for an Exploit. */
const val XP_EXPLOIT = 1

/** XP awarded for a memorable Scene. */
const val XP_MEMORABLE_SCENE = 1

/** XP awarded for a resolved quest objective. */
const val XP_QUEST_OBJECTIVE = 2
