/*
 * Serializable wrapper that holds the decoded list of class definitions.
 */
package com.elriren.world

import com.elriren.content.ClassDef
import kotlinx.serialization.Serializable

@Serializable
data class ClassesFile(val classes: List<ClassDef>)
