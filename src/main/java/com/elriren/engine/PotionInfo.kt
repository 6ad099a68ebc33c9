package com.elriren.engine

/** Mechanics of one potion that can be carried in the bag. */
data class PotionInfo(
    val id: String,
    val effect: Effect,
    /** When true, the potion's nature is a status drawn at random when it is drunk. */
    val doubtful: Boolean = false,
    val price: Int = 0,
)
