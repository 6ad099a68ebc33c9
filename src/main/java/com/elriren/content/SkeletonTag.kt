/*
 * Lists three skeleton kinds, each serialized under its lowercase name, such as "flying" for
 * FLYING.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SkeletonTag {
    @SerialName("humanoid") HUMANOID,
    @SerialName("quadruped") QUADRUPED,
    @SerialName("flying") FLYING,
}
