package com.elriren.engine

/** [skillIds] : compétences possédées ; [heldItemVerbIds] : verbes dérivés des objets portés. */
data class MoldContext(val skillIds: Set<String>, val heldItemVerbIds: Set<String>)
