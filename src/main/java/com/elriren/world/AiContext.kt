/*
 * Builds the Prompts.SceneContext for the AI prompt from the session state and content pack: the
 * leader hero, the other party members, the beat's location with its NPC, and the active gag
 * texts. scene finds the beat inside the current crisis, then the location from that beat. A
 * missing class, beat or location yields the raw id or an empty string instead of an error.
 * candidates maps a beat's actions to options one for one.
 */
package com.elriren.world

import com.elriren.ai.OptionCandidate
import com.elriren.ai.Prompts
import com.elriren.content.BeatDef

/** Construit le contexte de prompt à partir de l'état du jeu. */
object AiContext {

    /**
     * Each threshold includes its bound: level 3 gives "confirmé", and level 9 or higher gives the
     * last rank.
     */
    private fun rankFor(level: Int): String = when {
        level <= 2 -> "débutant"
        level <= 4 -> "confirmé"
        level <= 6 -> "chevronné"
        level <= 8 -> "vétéran"
        else -> "vieille gloire de la Guilde"
    }

    fun scene(
        state: SessionState,
        pack: ContentPack,
        beatId: String = state.currentBeatId,
    ): Prompts.SceneContext {
        val hero = state.party.hero(state.leaderHeroId)
        val cls = pack.classes[hero.classId]
        val beat = pack.crises[state.crisisId]?.beats?.find { it.id == beatId }
        val loc = beat?.let { pack.locations[it.locationId] }

        // Companions are matched to their definitions by name, not by id. If no name matches, the
        // "râleur" mark is left out.
        val companions = state.party.heroes.filter { it.id != hero.id }.map { c ->
            val def = pack.companions.find { it.name == c.name }
            val cls = pack.classes[c.classId]?.name?.lowercase() ?: c.classId
            buildString {
                append(c.name).append(" (").append(cls)
                if (def?.grumbler == true) append(", râleur")
                append(')')
            }
        }

        // Each gag id is looked up across every table's entries. Only the text before the first
        // period is kept, capped at 90 characters. Ids with no match are dropped.
        val gagTexts = state.activeGags.mapNotNull { id ->
            pack.tables.values.asSequence()
                .flatMap { it.entries.asSequence() }
                .find { it.id == id }
                ?.text
                ?.substringBefore('.')
                ?.take(90)
        }

        return Prompts.SceneContext(
            company = state.party.name.filterNot { it.isDigit() }
                .split(' ').filter { it.isNotEmpty() }.joinToString(" "),
            heroName = hero.name,
            heroClass = cls?.name?.lowercase() ?: hero.classId,
            heroRank = rankFor(hero.level),
            heroFlaw = cls?.assumedFlaw?.name.orEmpty(),
            heroFlawText = cls?.assumedFlaw?.text.orEmpty(),
            companions = companions,
            location = loc?.displayForm.orEmpty(),
            npc = loc?.npc,
            activeGags = gagTexts,
        )
    }

    fun candidates(beat: BeatDef): List<OptionCandidate> =
        beat.actions.map { OptionCandidate(it.id, it.label, it.stat) }
}
