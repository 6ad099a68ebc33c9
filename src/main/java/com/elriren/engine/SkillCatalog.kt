package com.elriren.engine

/** Mechanics-only view of Skills. */
fun interface SkillCatalog {
    /** Returns null if [skillId] is unknown. */
    fun info(skillId: String): SkillInfo?
}
