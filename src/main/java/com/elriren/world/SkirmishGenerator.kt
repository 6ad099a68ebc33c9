package com.elriren.world

import com.elriren.content.ActionDef
import com.elriren.content.ActionOutcome
import com.elriren.content.BeatDef
import com.elriren.content.BeatType
import com.elriren.content.CombatTransition
import com.elriren.content.CrisisDef
import com.elriren.content.EndingDef
import com.elriren.content.EndingType
import com.elriren.content.MonsterDef
import com.elriren.content.QuestDef
import com.elriren.content.SkirmishAction
import com.elriren.content.SkirmishTemplate
import com.elriren.content.TableFamily
import com.elriren.engine.Rng

/**
 * Génère une [CrisisDef] « escarmouche » à partir d'un [SkirmishTemplate] tiré au hasard, en y insérant
 * une rencontre de combat instanciée depuis les [MonsterDef] du pack.
 *
 * - **APPROCHE** — scène ; une action par [SkirmishAction]. La réussite mène au **COMBAT ENGAGÉ** ;
 *   l'échec mène au **COMBAT SURPRIS**.
 * - **COMBAT ENGAGÉ** — [BeatType.COMBAT] : la victoire mène à l'**issue propre** ; la défaite à
 *   l'**issue en avant** ([EndingType.FORWARD_FAILURE]).
 * - **COMBAT SURPRIS** — [BeatType.COMBAT], mêmes monstres : la victoire mène à l'**issue au prix fort** ;
 *   la défaite à l'**issue en avant**.
 * - Les trois fins, une par [EndingType].
 */
object SkirmishGenerator {

    /**
     * These ids are shared by every generated skirmish, so the transitions below can point at them
     * without reading the template.
     */
    private const val APPROACH = "s-approche"
    private const val CLASH_AMBUSH = "s-surprise"
    private const val CLASH_READY = "s-accrochage"
    private const val END_CLEAN = "s-fin-propre"
    private const val END_COSTLY = "s-fin-au-prix"
    private const val END_FORWARD = "s-fin-en-avant"

    /** Jamais plus de trois adversaires. */
    private const val MAX_MONSTERS = 3

    /**
     * Tire un canevas au sort ([rng]), choisit un lieu dont l'ambiance colle ([SkirmishTemplate.ambianceTags],
     * retombant sur le catalogue entier si aucun ne correspond), instancie de 1 à 3 monstres non-boss
     * (selon [heroLevel]), et renvoie la [CrisisDef] prête à jouer.
     */
    fun generate(pack: ContentPack, rng: Rng, heroLevel: Int = 1): CrisisDef {
        // Both checks throw IllegalArgumentException before any roll is spent, so a bad pack
        // leaves the Rng sequence untouched.
        require(pack.skirmishes.isNotEmpty()) { "Aucun canevas d'escarmouche dans le pack" }
        require(pack.locations.isNotEmpty()) { "Aucun lieu dans le pack" }

        val skirmish = pack.skirmishes[rng.pick(pack.skirmishes.size)]
        val locationId = pickLocation(pack, skirmish, rng)
        val monsters = pickMonsters(pack, rng, heroLevel)
        // getValue throws NoSuchElementException if the template lacks any of the three ending
        // types, both here and in beats().
        return CrisisDef(
            id = "escarmouche-${skirmish.id}",
            title = skirmish.title,
            quest = QuestDef(
                requester = skirmish.requester,
                locationId = locationId,
                objective = skirmish.objective,
                obstacle = skirmish.obstacle,
                complicationTable = TableFamily.NPC_QUIRKS,
                rewards = skirmish.rewards,
                consequence = skirmish.consequence,
            ),
            startBeat = APPROACH,
            beats = beats(skirmish, locationId, monsters),
            endings = listOf(
                EndingDef(EndingType.CLEAN_SUCCESS, END_CLEAN, skirmish.endings.getValue(EndingType.CLEAN_SUCCESS)),
                EndingDef(EndingType.COSTLY_SUCCESS, END_COSTLY, skirmish.endings.getValue(EndingType.COSTLY_SUCCESS)),
                EndingDef(EndingType.FORWARD_FAILURE, END_FORWARD, skirmish.endings.getValue(EndingType.FORWARD_FAILURE)),
            ),
        )
    }

    /**
     * Renvoie une copie du [pack] dont les crises incluent l'escarmouche générée.
     */
    fun packWith(pack: ContentPack, skirmish: CrisisDef): ContentPack =
        pack.copy(crises = pack.crises + (skirmish.id to skirmish))

    // --- assemblage du fil RPG ---

    private fun beats(t: SkirmishTemplate, locationId: String, monsters: List<MonsterDef>): List<BeatDef> {
        // Duplicates are kept, so two identical monsters give two entries; both combat beats get
        // this same list.
        val monsterIds = monsters.map { it.id }
        return listOf(
            BeatDef(
                APPROACH, locationId, BeatType.SCENE, t.opening,
                actions = t.actions.map { a ->
                    ActionDef(a.id, a.label, stat = a.stat,
                        success = ActionOutcome(a.success, CLASH_READY, 1),
                        failure = ActionOutcome(a.failure, CLASH_AMBUSH))
                },
            ),
            // Combat engagé : la victoire mène à l'issue propre.
            BeatDef(CLASH_READY, locationId, BeatType.COMBAT, t.combatReady,
                monsterIds = monsterIds,
                victory = CombatTransition(END_CLEAN),
                defeat = CombatTransition(END_FORWARD)),
            // Combat surpris : mêmes monstres ; la victoire mène à l'issue au prix fort.
            BeatDef(CLASH_AMBUSH, locationId, BeatType.COMBAT, t.combatAmbushed,
                monsterIds = monsterIds,
                victory = CombatTransition(END_COSTLY),
                defeat = CombatTransition(END_FORWARD)),
            ending(END_CLEAN, locationId, t.endings.getValue(EndingType.CLEAN_SUCCESS)),
            ending(END_COSTLY, locationId, t.endings.getValue(EndingType.COSTLY_SUCCESS)),
            ending(END_FORWARD, locationId, t.endings.getValue(EndingType.FORWARD_FAILURE)),
        )
    }

    /**
     * Ending beats carry no actions or transitions.
     */
    private fun ending(id: String, locationId: String, narration: String) =
        BeatDef(id, locationId, BeatType.ENDING, narration)

    // --- sélections uniformes par la boussole ---

    private fun Rng.pick(n: Int): Int = roll(n) - 1

    /** Choisit un lieu compatible avec les tags d'ambiance du canevas ; retombe sur tout le catalogue s'il n'y en a pas. */
    private fun pickLocation(pack: ContentPack, t: SkirmishTemplate, rng: Rng): String {
        // Keys are sorted so the same Rng sequence picks the same location whatever the map's
        // iteration order. A template without ambiance tags accepts every location.
        val candidates = pack.locations.keys.sorted().filter { id ->
            val tags = pack.locations.getValue(id).ambianceTags
            t.ambianceTags.isEmpty() || tags.any { it in t.ambianceTags }
        }
        // Fallback only when no location shares a tag with the template.
        val pool = candidates.ifEmpty { pack.locations.keys.sorted() }
        return pool[rng.pick(pool.size)]
    }

    /**
     * Tire de 1 à [MAX_MONSTERS] monstres **non-boss**, leur nombre croissant avec le niveau du héros.
     * Tirage uniforme, doublons autorisés.
     */
    private fun pickMonsters(pack: ContentPack, rng: Rng, heroLevel: Int): List<MonsterDef> {
        // Sorting by id keeps the draw reproducible for a given Rng sequence.
        val fodder = pack.monsters.values.filter { !it.boss }.sortedBy { it.id }
        require(fodder.isNotEmpty()) { "Aucune créature non-boss dans le pack" }
        // Level 1 gives 1 monster, level 2 or 3 gives 2, level 4 and above gives 3. Zero or
        // negative levels are raised to 1.
        val count = ((heroLevel + 2) / 2).coerceIn(1, MAX_MONSTERS)
        return List(count) { fodder[rng.pick(fodder.size)] }
    }
}
