package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The subquest shapes a content tree can express. */
@Serializable
enum class SubquestKindDef {
    /**
     * Content files use these lowercase names; renaming constants won't break them.
     */
    @SerialName("rescue") RESCUE,
    @SerialName("recovery") RECOVERY,
}
