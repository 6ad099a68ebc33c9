/*
 * Serializable input for TableDresser.dress: entry text plus its string values.
 */
package com.elriren.ai

import kotlinx.serialization.Serializable

@Serializable
data class TableDressRequest(
    val entryText: String,
    val values: Map<String, String>,
)
