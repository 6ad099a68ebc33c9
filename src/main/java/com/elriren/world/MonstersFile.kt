/*
 * Serializable wrapper that holds all monster definitions as one list under the monsters key.
 */
package com.elriren.world

import com.elriren.content.MonsterDef
import kotlinx.serialization.Serializable

@Serializable
data class MonstersFile(val monsters: List<MonsterDef>)
