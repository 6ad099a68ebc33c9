/*
 * Holds four Int gauge values with no range checks, compared and copied by value as a data class.
 */
package com.elriren.stage

data class SceneGauges(
    val ours: Int,
    val required: Int,
    val monster: Int,
    val monsterSize: Int,
)
