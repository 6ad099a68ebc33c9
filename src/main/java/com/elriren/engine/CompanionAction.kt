package com.elriren.engine

/** An action: the mold acted through a stat, with optional tags. */
data class CompanionAction(val mold: MoldRef, val stat: Stat, val tags: Set<String> = emptySet())
