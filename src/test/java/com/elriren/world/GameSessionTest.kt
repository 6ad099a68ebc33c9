/*
 * Drives GameSession directly with seeded sessions, where every call returns a Step holding the
 * new state and the events it produced. Tests thread each state into the next call and gather the
 * events to check narration, rolls, endings and ceremonies. Because the seed fixes every roll, the
 * same seed replays the same states and events. Scenarios cover a two-hero table, a solo leader
 * with companions, a generated skirmish, vendors, speculation, stun and catastrophes.
 */
package com.elriren.world

import com.elriren.content.EndingType
import com.elriren.content.TableFamily
import com.elriren.engine.CheckOutcome
import com.elriren.engine.RollMode
import com.elriren.engine.SceneExit
import com.elriren.engine.SplitMixRng
import com.elriren.engine.AppliedStatus
import com.elriren.engine.StatusDuration
import com.elriren.engine.StatusPile
import com.elriren.engine.WaveChoice
import com.elriren.engine.WaveClosure
import com.elriren.engine.WaveSubmission
import com.elriren.engine.isSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameSessionTest {
    private val pack = ContentLoader.load({ path -> javaClass.getResource("/content/$path")!!.readText() })
    private val game = GameSession(pack)

    /**
     * The name is the id with its first letter in upper case, so "bruno" shows up as "Bruno" in
     * events.
     */
    private fun hero(id: String, classId: String) =
        CharacterFactory.create(id, id.replaceFirstChar { it.uppercase() }, pack.classes.getValue(classId), pack)

    /** One wave: potions, then each hero's mold; the leader closes the wave if someone is left out. */
    private fun wave(s0: SessionState, moves: Map<String, String>, potions: Map<String, String> = emptyMap(), g: GameSession = game): Step {
        var s = s0
        // Potions go first, and each drink must be accepted.
        potions.forEach { (h, p) -> s = g.drinkPotion(s, h, p).also { assertEquals(WaveSubmission.Outcome.ACCEPTED, it.outcome) }.state }
        // resolveMold turns a mold id into the hero's option; !! fails the test if that hero is
        // not offered the mold.
        moves.forEach { (h, m) -> s = g.submit(s, WaveChoice(h, g.resolveMold(s, h, m)!!)).state }
        // Anyone still pending is left out when the leader force-closes the wave.
        if (g.currentWave(s)!!.pendingHeroIds.isNotEmpty()) {
            s = g.forceCloseWave(s, s.leaderHeroId).also { assertEquals(WaveClosure.Outcome.CLOSED, it.outcome) }.state
        }
        return g.resolveWave(s)
    }

    /** Two heroes: an automatic action, a rolled one, then the cellar fight until it closes. */
    private fun playTable(seed: Long): Pair<SessionState, List<GameEvent>> {
        val events = mutableListOf<GameEvent>()
        // Appends the step's events to the shared list and returns its state.
        fun Step.keep() = state.also { events += this.events }
        val bruno = hero("bruno", "chevalier").copy(potionIds = listOf("piquette-du-courage"))
        var s = game.start(listOf(hero("ysolde", "voleur"), bruno), "ysolde", ContentLoader.DEFAULT_CRISIS_ID, seed).keep()
        s = game.act(s, "crocheter-la-cave").keep()
        s = game.act(s, "etudier-le-gobelin").keep()
        s = wave(s, mapOf("ysolde" to "doigts-agiles", "bruno" to "estoc-rouille"), mapOf("bruno" to "piquette-du-courage")).keep()
        // Only Bruno moves here, so the leader's closure leaves Ysolde out.
        if (s.danger != null) s = wave(s, mapOf("bruno" to "parler")).keep() // Ysolde left out: the leader closes the wave
        // At most eight more waves, each played only while danger remains.
        repeat(8) { if (s.danger != null) s = wave(s, mapOf("ysolde" to "doigts-agiles", "bruno" to "frapper")).keep() }
        return s to events
    }

    @Test
    fun twoHeroTablePlaysToItsEndingAndReplaysFromTheSeed() {
        val (end, events) = playTable(15L)
        assertEquals(GameEvent.AutoSuccess("Ysolde", "serrurerie"), events.filterIsInstance<GameEvent.AutoSuccess>().single())
        assertTrue(events.filterIsInstance<GameEvent.DiceRolled>().first().result.outcome.isSuccess)
        assertTrue(GameEvent.StatusApplied("Bruno", "galvanise") in events)
        // The weakness is told in the name of the hero who found it.
        assertTrue(events.any { it is GameEvent.Narration && it.text.startsWith("Bruno comprend que le gobelin") })
        assertEquals(listOf(GameEvent.CombatEnded(true, SceneExit.VANQUISHED)), events.filterIsInstance<GameEvent.CombatEnded>())
        val ended = events.last() as GameEvent.Ended
        assertEquals(EndingType.CLEAN_SUCCESS, ended.endingType)
        assertEquals("Le Tonneau de la Saint-Ribote", ended.chronicle.title)
        assertTrue(ended.chronicle.story.endsWith(ended.endingText))
        // Same seed, same final state and same events.
        assertEquals(playTable(15L), playTable(15L))

        // The ceremony: Ysolde learns an offered skill, Bruno raises a stat.
        assertEquals(listOf("ysolde", "bruno"), game.pendingCeremonies(end))
        val (s1, offer) = game.ceremonyOffer(end, "ysolde")
        val skill = offer.skillChoices.first()
        assertTrue(skill.skillId in pack.classes.getValue("voleur").skillPools.getValue("1"))
        val (s2, brunoOffer) = game.ceremonyOffer(game.applyCeremony(s1, "ysolde", skill).state, "bruno")
        val raise = brunoOffer.statChoices.first()
        val step = game.applyCeremony(s2, "bruno", raise)
        val s = step.state
        assertEquals(GameEvent.LevelUpApplied("bruno", 2), step.events.first())
        assertTrue(skill.skillId in s.party.hero("ysolde").skillIds)
        // The chosen stat rises by exactly 1.
        assertEquals(end.party.hero("bruno").stat(raise.stat) + 1, s.party.hero("bruno").stat(raise.stat))
        assertEquals(listOf(2, 2), s.party.heroes.map { it.level })
    }

    @Test
    fun soloHeroLeadsCompanionsAndFlees() {
        val companions = pack.companions.take(2).map { CharacterFactory.createCompanion(it, pack) }
        // The first companion rolls 13 in the knight's primary stat.
        assertEquals(13, companions[0].stat(pack.classes.getValue("chevalier").statRoles.primary))
        var step = game.start(hero("ysolde", "voleur"), companions, ContentLoader.DEFAULT_CRISIS_ID, 3L, "Les Bras Cassés")
        assertEquals("ysolde", step.state.leaderHeroId)
        step = game.act(step.state, "enfoncer-la-porte")
        val events = step.events.toMutableList()
        assertTrue(events.any { it is GameEvent.CompanionSays && it.name == companions[0].name })
        // Only the leader closes a wave.
        assertEquals(WaveClosure.Outcome.REFUSED_NOT_LEADER, game.forceCloseWave(step.state, companions[0].id).outcome)
        // The leader flees while a companion strikes: the combat ends in a rout, the ending is a
        // forward failure, and the party earns the title "pieds-legers".
        step = wave(step.state, mapOf("ysolde" to "fuir", companions[0].id to "frapper"))
        events += step.events
        assertEquals(GameEvent.CombatEnded(false, SceneExit.ROUT), events.filterIsInstance<GameEvent.CombatEnded>().single())
        assertEquals(EndingType.FORWARD_FAILURE, step.state.endingType)
        assertTrue("pieds-legers" in step.state.party.titles)
    }

    @Test
    fun generatedSkirmishPlaysInItsPack() {
        val skirmish = SkirmishGenerator.generate(pack, SplitMixRng(5L))
        val template = pack.skirmishes.single()
        // The start beat of the generated skirmish offers the same action ids as the pack's single
        // skirmish template.
        assertEquals(template.actions.map { it.id }, skirmish.beats.first { it.id == skirmish.startBeat }.actions.map { it.id })
        assertEquals("cour-de-la-ferme", skirmish.quest.locationId) // the one farmyard location
        // packWith adds the generated skirmish to the pack, so a session can start it by id.
        val skirmishGame = GameSession(SkirmishGenerator.packWith(pack, skirmish))
        var step = skirmishGame.start(listOf(hero("ysolde", "voleur")), "ysolde", skirmish.id, 5L)
        step = skirmishGame.act(step.state, template.actions.first().id)
        assertTrue(skirmishGame.currentMonster(step.state)!!.id in pack.monsters)
        step = wave(step.state, mapOf("ysolde" to "fuir"), g = skirmishGame)
        val ended = step.events.last() as GameEvent.Ended
        assertEquals(template.endings.getValue(EndingType.FORWARD_FAILURE), ended.endingText)
    }

    @Test
    fun vendorApproachHaggleQuoteAndSellOnThePack() {
        val vendor = pack.vendors.getValue("colporteur-gaspard")
        // The vendor kind is looked up from the lower-case name of the pack's enum.
        val memory = VendorMemory(vendor.id, VendorKind.fromJsonId(vendor.kind.name.lowercase())!!)
        // Flattens the catalog into one offer per item at its base price, with the tier key parsed
        // as an Int.
        val offers = vendor.catalog.flatMap { (tier, ids) -> ids.map { VendorOffer(it, pack.items.getValue(it).price, tier.toInt()) } }
        val sword = offers.first { it.itemId == "epee-rouillee" }
        val grapple = offers.first { it.itemId == "grappin-rouille" }

        // A successful talk softens the vendor, and a second approach in the same visit is
        // refused.
        val talked = Vendors.approach(Vendors.openVisit(memory), memory, "bruno", VendorApproach.TALK, CheckOutcome.SUCCESS)
        assertEquals(VendorMood.SOFTENED, talked.visit.mood)
        assertEquals(VendorRefusal.APPROACH_ALREADY_DONE,
            Vendors.approach(talked.visit, memory, "bruno", VendorApproach.WAIT).refusal)
        // At tier 1, 5 gold is enough for the sword but 4 is not; the grapple stays tier-locked
        // even with 99 gold, and the sword sells for 3.
        assertEquals(VendorQuote("epee-rouillee", 5), Vendors.quote(talked.visit, memory, "bruno", sword, 1, 5))
        assertEquals(VendorRefusal.NOT_ENOUGH_GOLD, Vendors.quote(talked.visit, memory, "bruno", sword, 1, 4).refusal)
        assertEquals(VendorRefusal.TIER_LOCKED, Vendors.quote(talked.visit, memory, "bruno", grapple, 1, 99).refusal)
        assertEquals(3, Vendors.sellPrice(sword.basePrice, memory.kind))

        assertEquals(RollMode.NORMAL, Vendors.approachRollMode(VendorApproach.PILFER, "voleur"))
        // Pilfering on a catastrophe bans the hero, and later quotes for that hero are refused.
        val caught = Vendors.approach(Vendors.openVisit(memory), memory, "ysolde", VendorApproach.PILFER, CheckOutcome.CATASTROPHE, "poele-a-frire")
        assertTrue(caught.banned)
        assertEquals(VendorRefusal.HERO_BANNED, Vendors.quote(caught.visit, caught.memory, "ysolde", sword, 1, 99).refusal)
    }

    @Test
    fun speculationPlansTheBeatTheSessionStandsOn() {
        val ysolde = hero("ysolde", "voleur")
        val start = game.start(listOf(ysolde), "ysolde", ContentLoader.DEFAULT_CRISIS_ID, 1L).state
        val beat = game.currentBeat(game.act(start, "crocheter-la-cave").state)
        val crisis = pack.crises.getValue(ContentLoader.DEFAULT_CRISIS_ID)
        // Thresholds come from Ysolde's stats, and the plan is capped at 6 entries in the order of
        // the traces below.
        val plan = Speculation.plan(beat, crisis, Speculation.thresholdsFor(beat) { ysolde.stat(it) }, 6)
        assertEquals(
            listOf("entrée:bagarre-surprise", "entrée:bagarre-preparee", "entrée:fin-propre",
                "issue:rouler-le-tonneau:R", "issue:etudier-le-gobelin:E", "issue:rouler-le-tonneau:E"),
            plan.map { it.trace },
        )
    }

    @Test
    fun aStunnedMonsterLosesOnlyTheMoveItWasReadyToStrike() {
        var s = game.start(listOf(hero("bruno", "chevalier")), "bruno", ContentLoader.DEFAULT_CRISIS_ID, 1L).state
        s = game.act(s, "enfoncer-la-porte").state
        // The monster's gauge is full, so it is ready to strike its special move, and it is
        // stunned for the scene.
        s = s.copy(
            danger = s.danger!!.copy(monsterGauge = s.danger!!.monsterGaugeSize),
            monsterStatuses = StatusPile(listOf(AppliedStatus("etourdi", StatusDuration.SCENE))),
        )
        // The stunned wave shows no special move and uses up the stun; the next wave strikes.
        val stunned = wave(s, mapOf("bruno" to "attendre"))
        assertTrue(stunned.events.none { it is GameEvent.SpecialMove })
        assertTrue(stunned.state.monsterStatuses.applied.isEmpty())
        assertTrue(wave(stunned.state, mapOf("bruno" to "attendre")).events.any { it is GameEvent.SpecialMove })
    }

    @Test
    fun aCatastropheThatEndsTheSceneStopsTheRestOfTheWave() {
        val table = pack.tables.getValue(TableFamily.DANGER_CATASTROPHES)
        // Only catastrophes that end the scene are kept, so any natural 20 ends the combat.
        val g = GameSession(pack.copy(tables = pack.tables + (TableFamily.DANGER_CATASTROPHES to table.copy(entries = table.entries.filter { it.endsScene }))))
        // The first seed whose wave opens on a natural 20.
        val ended = (1L..2000L).firstNotNullOf { seed ->
            var s = g.start(listOf(hero("bruno", "chevalier"), hero("ysolde", "voleur")), "bruno", ContentLoader.DEFAULT_CRISIS_ID, seed).state
            s = g.act(s, "enfoncer-la-porte").state
            wave(s, mapOf("bruno" to "frapper", "ysolde" to "frapper"), g = g).takeIf { step ->
                step.events.filterIsInstance<GameEvent.DiceRolled>().first().result.outcome == CheckOutcome.CATASTROPHE
            }
        }
        // The ended scene skips the second hero's roll and the monster's move, and the combat ends
        // by accident.
        assertEquals(1, ended.events.count { it is GameEvent.DiceRolled })
        assertTrue(ended.events.none { it is GameEvent.SpecialMove })
        assertTrue(GameEvent.CombatEnded(true, SceneExit.ACCIDENT) in ended.events)
    }
}
