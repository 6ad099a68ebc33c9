package com.elriren.stage

/** Banner kinds Cue.Banner can raise. */
enum class BannerKind { COMBAT, VICTORY, DEFEAT, LEVEL_UP, TITLE, CATASTROPHE, EXPLOIT }
