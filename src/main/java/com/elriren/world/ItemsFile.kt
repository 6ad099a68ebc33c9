/*
 * Serializable wrapper that holds all item definitions as one list under the items key.
 */
package com.elriren.world

import com.elriren.content.ItemDef
import kotlinx.serialization.Serializable

@Serializable
data class ItemsFile(val items: List<ItemDef>)
