/*
 * Holds the potion list decoded from a serialized file's potions key.
 */
package com.elriren.content

import kotlinx.serialization.Serializable

@Serializable
data class PotionsFile(
    val potions: List<PotionDef>,
)
