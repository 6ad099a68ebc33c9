/*
 * Serializable table definition: an id, its family, and ordered TableEntry rows.
 */
package com.elriren.content

import kotlinx.serialization.Serializable

@Serializable
data class TableDef(val id: String, val family: TableFamily, val entries: List<TableEntry>)
