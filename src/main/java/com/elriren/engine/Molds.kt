package com.elriren.engine

/** Resolves mold ids and lists the annexed engine actions. */
object Molds {

    /**
     * Resolve an id against the universal molds, then the skills offered this turn, then the
     * held item verbs. Returns null when nothing matches.
     */
    fun resolve(moldId: String, context: MoldContext): MoldRef? {
        // Universal ids win, so a skill or held verb sharing one resolves as universal.
        UniversalMold.fromJsonId(moldId)?.let { return MoldRef.Universal(it) }
        if (moldId in context.skillIds) return MoldRef.Skill(moldId)
        // Skills outrank item verbs when an id is offered as both.
        if (moldId in context.heldItemVerbIds) return MoldRef.ItemVerb(moldId)
        return null
    }

    /** The annexed engine actions in force: flee, then potion. */
    fun engineAnnexes(canFlee: Boolean, hasPotion: Boolean): List<MoldRef.Engine> = buildList {
        // Flee always precedes potion in the returned list.
        if (canFlee) add(MoldRef.Engine(EngineMold.FLEE))
        if (hasPotion) add(MoldRef.Engine(EngineMold.POTION))
    }

    /** True for help, which resolves before other moves. */
    fun resolvesFirst(mold: MoldRef): Boolean =
        mold is MoldRef.Universal && mold.mold == UniversalMold.HELP

    /** True for moves that roll nothing: waiting and fleeing. */
    fun rollsNoDice(mold: MoldRef): Boolean =
        mold is MoldRef.Universal && mold.mold == UniversalMold.WAIT ||
            mold is MoldRef.Engine && mold.mold == EngineMold.FLEE
}
