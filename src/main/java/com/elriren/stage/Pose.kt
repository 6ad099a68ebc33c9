/*
 * Enumerates six poses, from IDLE through CHEER, with ordinals in declaration order.
 */
package com.elriren.stage

enum class Pose { IDLE, TALK, ATTACK, HIT, KO, CHEER }
