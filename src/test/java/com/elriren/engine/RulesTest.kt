/*
 * Unit tests for the pure engine rules: checks against a threshold, skill frequency windows and
 * level-up offers, gold splitting, rout losses, and a status on a monster. QueuedRng scripts each
 * die result so every outcome is fixed. Tests that must hold over many draws use SplitMixRng with
 * a range of seeds.
 */
package com.elriren.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A die that answers the queued values in order. */
class QueuedRng(vararg values: Int) : Rng {
    /**
     * Answers the queued values in order and ignores sides; removeFirst throws once the queue is
     * empty, so a test must queue one value per roll it expects.
     */
    private val queue = ArrayDeque(values.toList())
    override fun roll(sides: Int): Int = queue.removeFirst()
}

class RulesTest {

    @Test
    fun checkRollsUnderItsThresholdWithNaturalsFirst() {
        // A roll at or under the threshold succeeds: 12 against 12 succeeds, 13 against 12 fails.
        assertEquals(CheckOutcome.SUCCESS, Checks.resolve(12, RollMode.NORMAL, QueuedRng(12)).outcome)
        assertEquals(CheckOutcome.FAILURE, Checks.resolve(12, RollMode.NORMAL, QueuedRng(13)).outcome)
        // Naturals come first: a 1 is a critical exploit even against 0, and a 20 is a catastrophe
        // even against 25.
        assertEquals(CheckOutcome.CRITICAL_EXPLOIT, Checks.resolve(0, RollMode.NORMAL, QueuedRng(1)).outcome)
        assertEquals(CheckOutcome.CATASTROPHE, Checks.resolve(25, RollMode.NORMAL, QueuedRng(20)).outcome)
        // Advantage keeps the lower of 15 and 7, and 7 ≤ 10 succeeds; disadvantage keeps 15 and
        // fails.
        val advantage = Checks.resolve(10, RollMode.ADVANTAGE, QueuedRng(15, 7))
        assertEquals(7, advantage.kept)
        assertEquals(CheckOutcome.SUCCESS, advantage.outcome)
        val disadvantage = Checks.resolve(10, RollMode.DISADVANTAGE, QueuedRng(15, 7))
        assertEquals(15, disadvantage.kept)
        assertEquals(CheckOutcome.FAILURE, disadvantage.outcome)
    }

    /**
     * Every test skill shares class, mold, stat and effect; only tier, frequency and domain vary.
     */
    private fun skill(id: String, tier: Int, frequency: Frequency, domain: String? = null) =
        SkillInfo(id, "chevalier", tier, UniversalMold.STRIKE, Stat.MUSCLES, Effect(EffectType.GAUGE), frequency = frequency, domainTag = domain)

    private val skills = listOf(
        skill("coup", 1, Frequency.AT_WILL, "combat"),
        skill("charge", 1, Frequency.PER_SCENE),
        skill("serment", 2, Frequency.PER_SESSION, "honneur"),
    ).associateBy { it.id }
    /**
     * Looks skills up by id; an unknown id gives null, which use reports as REFUSED_UNKNOWN.
     */
    private val catalog = SkillCatalog { skills[it] }

    @Test
    fun skillsSpendWithinTheirFrequencyWindows() {
        val owned = skills.keys
        var usage = SkillUsage()
        // An at-will skill can be spent three times in a row.
        repeat(3) {
            val use = Skills.use(usage, "coup", catalog, owned)
            assertTrue(use.spent)
            usage = use.usage
        }
        usage = Skills.use(usage, "charge", catalog, owned).usage
        // A per-scene skill is refused a second time until the scene ends.
        assertEquals(SkillUse.Outcome.REFUSED_ALREADY_USED, Skills.use(usage, "charge", catalog, owned).outcome)
        usage = Skills.onSceneEnd(usage)
        assertTrue(Skills.canUse(usage, "charge", catalog, owned))

        usage = Skills.use(usage, "serment", catalog, owned).usage
        // A per-session skill stays spent across a scene end and comes back at the session's end.
        assertFalse(Skills.canUse(Skills.onSceneEnd(usage), "serment", catalog, owned))
        assertTrue(Skills.canUse(Skills.onSessionEnd(usage), "serment", catalog, owned))

        assertEquals(SkillUse.Outcome.REFUSED_UNKNOWN, Skills.use(usage, "inconnue", catalog, owned).outcome)
        assertEquals(SkillUse.Outcome.REFUSED_NOT_OWNED, Skills.use(usage, "coup", catalog, setOf("charge")).outcome)
        // Collects the domain tags of owned skills, skipping the null domain of "charge".
        assertEquals(setOf("combat", "honneur"), Skills.heldDomains(owned, catalog))
    }

    @Test
    fun levelUpOfferSkipsOwnedRefusedAndLockedTiers() {
        val pools = mapOf(1 to listOf("a", "b", "c", "d"), 2 to listOf("e"))
        var refusals = SkillRefusals()
        // b is passed over in every offer and becomes excluded after the set number of refusals; c
        // is chosen each time and is not.
        repeat(Tunables.SKILL_REFUSALS_BEFORE_EXCLUSION) {
            refusals = Skills.recordRefusals(refusals, SkillOffer(listOf("b", "c")), chosenSkillId = "c")
        }
        assertTrue(refusals.isExcluded("b"))
        assertFalse(refusals.isExcluded("c"))
        // With a owned and b excluded, tier 1 has only c and d left, and every seed at level 2
        // offers exactly those two, never tier 2.
        repeat(20) { seed ->
            val offer = Skills.levelUpOffer(2, pools, setOf("a"), refusals, SplitMixRng(seed.toLong()))
            assertEquals(setOf("c", "d"), offer.drawnSkillIds.toSet())
        }
        // One level past the first tier's maximum, with a, c and d owned, only the tier 2 skill e
        // is offered.
        val later = Skills.levelUpOffer(Tunables.SKILL_TIER_MAX_LEVEL[0] + 1, pools, setOf("a", "c", "d"), refusals, SplitMixRng(1))
        assertEquals(listOf("e"), later.drawnSkillIds)
    }

    @Test
    fun goldSplitKeepsTheMinimumShareAndEveryCoin() {
        // 100 gold over three heroes, weighted a 2, b 1, and c unweighted: the minimum share is
        // 10, all 100 coins are handed out, c gets at least the minimum, and a gets more than b.
        val split = Dispatch.splitGold(100, listOf("a", "b", "c"), mapOf("a" to 2, "b" to 1), SplitMixRng(3))
        assertEquals(10, split.minimumShare)
        assertEquals(100, split.shares.values.sum())
        assertTrue(split.shareOf("c") >= 10)
        assertTrue(split.shareOf("a") > split.shareOf("b"))
        assertEquals(8, Dispatch.minimumShare(100, 12))
    }

    @Test
    fun routLossTakesTwicePerMenaceButNoMoreThanThePurse() {
        // Three menaces cost up to 6 per listed hero: a drops from 10 to 4, b loses its whole 4, c
        // has nothing and is left out of lostByHero, d is not listed and keeps 9; 6 + 4 = 10.
        val loss = Dispatch.routLoss(mapOf("a" to 10, "b" to 4, "c" to 0, "d" to 9), listOf("a", "b", "c"), 3)
        assertEquals(mapOf("a" to 4, "b" to 0, "c" to 0, "d" to 9), loss.purses)
        assertEquals(mapOf("a" to 6, "b" to 4), loss.lostByHero)
        assertEquals(10, loss.total)
    }

    @Test
    fun aMonsterCaughtInANetOffersCrushingSuccessUnlessItIsGone() {
        // A net applied to the monster offers a crushing success; the same check on an empty pile
        // does not.
        val net = StatusInfo("filet", StatusPrimitive.CRUSHING_FOR_OPPONENT, StatusDuration.SCENE, StatusScope.MONSTER)
        val catalog = StatusCatalog { id -> net.takeIf { id == it.id } }
        val ladders = LadderIds(listOf("w1", "w2", "w3"), listOf("p1", "p2", "p3"))
        assertTrue(Statuses.offersCrushingSuccess(StatusPile(listOf(AppliedStatus("filet", StatusDuration.SCENE))), catalog, ladders))
        assertFalse(Statuses.offersCrushingSuccess(StatusPile(), catalog, ladders))
    }
}
