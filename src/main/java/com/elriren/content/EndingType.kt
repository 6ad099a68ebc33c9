/*
 * Serializable kinds of ending that an EndingDef can carry.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EndingType {
    /**
     * Entries serialize under these snake_case names, not their Kotlin constant names.
     */
    @SerialName("clean_success") CLEAN_SUCCESS,
    @SerialName("costly_success") COSTLY_SUCCESS,
    @SerialName("forward_failure") FORWARD_FAILURE,
}
