package com.elriren.stage

import com.elriren.content.MonsterDef

/**
 * The stage's sprite lookups: find-by-tags queries with fallback chains for
 * heroes, companions, monsters and NPCs.
 */
class SpriteCatalog(val sprites: List<SpriteDef>) {

    /** First sprite carrying every tag in [requiredTags]; null if no match. */
    fun find(vararg requiredTags: String): SpriteDef? =
        sprites.firstOrNull { sprite -> requiredTags.all { it in sprite.tags } }

    /** The class's hero sprites, ordered by `minLevel`. */
    fun ladder(classId: String): List<SpriteDef> =
        sprites
            .filter { "hero" in it.tags && classId in it.tags }
            .sortedBy { it.minLevel }

    /**
     * Hero sprite: this class's highest rung with `minLevel` ≤ [level], else
     * its lowest rung, else the generic hero, else any hero.
     */
    fun forHero(classId: String, level: Int = 1): SpriteDef? {
        val rungs = ladder(classId)
        // Relies on the ascending sort, so the last qualifying rung is the highest. For equal
        // minLevel, the later sprite in the list wins.
        return rungs.lastOrNull { it.minLevel <= level }
            ?: rungs.firstOrNull()
            ?: find("hero", "generic")
            ?: find("hero")
    }

    /**
     * Companion sprite: a `companion`-tagged sprite for the class unless its
     * id is in [taken]; otherwise a hero rung of the class. [taken] is the set
     * of sprite ids already in use, so the search starts at the rung for
     * [level], goes up the ladder, then down, and falls back to that starting
     * rung if every rung is taken. Without any rungs, the hero fallback applies.
     */
    fun forCompanion(classId: String, level: Int = 1, taken: Set<String> = emptySet()): SpriteDef? {
        // Only the first companion sprite for the class is checked. If it is taken, the ladder is
        // searched next.
        find("companion", classId)?.let { if (it.id !in taken) return it }
        val rungs = ladder(classId)
        if (rungs.isEmpty()) return forHero(classId, level)
        // If no rung has minLevel ≤ level, indexOfLast gives -1, so the search starts at the
        // lowest rung. Example: minLevels [1, 5, 10] at level 7 give start 1.
        val start = rungs.indexOfLast { it.minLevel <= level }.coerceAtLeast(0)
        // Up from start, then back down. With start 1 of 3 rungs, the order is [1, 2, 0]. With
        // start 0, the downward range is empty.
        val order = (start until rungs.size) + (start - 1 downTo 0)
        // When every rung is taken, the starting rung is returned even though it is already in
        // use.
        return order.map { rungs[it] }.firstOrNull { it.id !in taken } ?: rungs[start]
    }

    /**
     * Monster sprite: exact monster-id match, else a generic monster sprite
     * of the same [MonsterDef.skeleton], else the generic monster.
     */
    fun forMonster(def: MonsterDef): SpriteDef? {
        find("monster", def.id)?.let { return it }
        return sprites.firstOrNull {
            "monster" in it.tags && "generic" in it.tags && it.skeleton == def.skeleton
        } ?: find("monster", "generic")
    }

    /**
     * NPC sprite by name: an `npc`-tagged sprite with a descriptive tag found
     * in the lowercased name ("old barkeep" → old-barkeep), else any sprite
     * with such a tag, else the generic NPC.
     */
    fun forNpc(npcName: String): SpriteDef? {
        val name = npcName.lowercase()
        return sprites.firstOrNull { "npc" in it.tags && it.matches(name) }
            ?: sprites.firstOrNull { it.matches(name) }
            ?: find("npc", "generic")
    }

    // Role tags are skipped; hyphens in tags are compared as spaces.
    private fun SpriteDef.matches(name: String): Boolean =
        tags.any { tag ->
            tag != "npc" && tag != "generic" && tag != "monster" && tag != "boss" &&
                name.contains(tag.replace('-', ' '))
        }
}
