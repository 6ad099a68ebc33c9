package com.elriren.engine

/**
 * Whether an action driven by a given stat counts as physical or as social/mental.
 */
enum class ActionKind {
    PHYSICAL,
    SOCIAL_OR_MENTAL,
    ;

    companion object {
        /**
         * The when has no else, so a new Stat will not compile until it is classified here.
         */
        fun of(stat: Stat) = when (stat) {
            Stat.MUSCLES, Stat.DEXTERITY -> PHYSICAL
            Stat.BANTER, Stat.BRAINS, Stat.COURAGE -> SOCIAL_OR_MENTAL
        }
    }
}
