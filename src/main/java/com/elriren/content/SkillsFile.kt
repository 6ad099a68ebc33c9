/*
 * Wraps the whole list of SkillDef entries in one serializable top-level object.
 */
package com.elriren.content

import kotlinx.serialization.Serializable

@Serializable
data class SkillsFile(val skills: List<SkillDef>)
