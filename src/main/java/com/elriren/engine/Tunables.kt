/*
 * Gathers the engine's tunable numbers in one object, grouped by system: wave limits and danger
 * successes, arc XP and power ranks, stat creation, economy percentages, vendor tiers, monster
 * gauge and XP gains, and LLM token and timeout budgets. Callers read the constants directly;
 * Wave.drinkPotion, for one, takes POTIONS_PER_WAVE as its default limit. Two functions derive
 * values instead of storing them: powerRank turns a level into a clamped rank, and
 * defaultMonsterGauge lowers the starting gauge as menace rises, floored at 2.
 */
package com.elriren.engine

import kotlin.math.max

/**
 * Valeurs paramétrables centralisées : le code les lit d'un seul endroit, et on doit pouvoir les
 * changer sans fouiller le code.
 */
object Tunables {
    // --- Exclamation de groupe / mini-boucles ---
    const val HANDS_AVAILABLE = 2
    const val GENERATED_OPTIONS_COUNT = 4
    const val ACTION_CHIPS_MAX = 4
    const val CATASTROPHE_SILENCE_MS = 400L
    /**
     * Base of 3 lies inside the 1..5 range given by DANGER_MIN_SUCCESSES and DANGER_MAX_SUCCESSES.
     */
    const val DANGER_BASE_SUCCESSES = 3
    const val DANGER_MIN_SUCCESSES = 1
    const val DANGER_MAX_SUCCESSES = 5
    const val CRUSHING_SUCCESS_VALUE = 2

    // --- Système-Arc / dés-bonus ---
    val XP_THRESHOLDS = listOf(3, 7, 12, 18, 25, 32, 39, 46, 53)
    const val MAX_POWER_RANK = 5
    /**
     * powerRank rounds the level up by this step, then clamps it: level 3 gives (3+1)/2 = 2, level
     * 10 gives 5, level 12 gives 6 clamped to 5, and level 0 gives 0 raised to 1.
     */
    const val LEVELS_PER_POWER_RANK = 2
    const val ONESHOT_MAX_LEVEL = 3
    /**
     * One cap per skill tier, with three entries to match SKILL_TIER_COUNT.
     */
    val SKILL_TIER_MAX_LEVEL = listOf(3, 6, 10)

    // --- Arcs & récits ---
    const val ARC_MAX_LEVEL = 10

    // --- Progression ---
    const val STAT_MIN = 4
    const val STAT_MAX = 14
    const val CREATION_BASE = 9
    /**
     * From the base of 9, a primary stat reaches 12 and a weak one 6, both within
     * STAT_MIN..STAT_MAX.
     */
    const val CREATION_PRIMARY_BONUS = 3
    const val CREATION_SECONDARY_BONUS = 1
    const val CREATION_WEAK_MALUS = 3
    const val CREATION_FREE_POINTS = 1
    const val STAT_POINTS_PER_ARC = 3
    const val STAT_POINTS_PER_LEVEL_UP = 1
    const val SKILL_OFFERS_PER_LEVEL_UP = 2
    const val SKILL_KIT_SIZE = 3
    const val SKILL_POOL_MIN_PER_TIER = 5
    const val SKILL_REFUSALS_BEFORE_EXCLUSION = 2

    // --- Economie ---
    const val STARTING_GOLD = 10
    const val MIN_GOLD_SHARE_PERCENT = 10
    const val SPOILS_GOLD_PER_MENACE = 5
    const val ROUT_GOLD_LOSS_PER_MENACE = 2
    const val RANSOM_GOLD_PER_MENACE = 8
    const val PARTIAL_PURSE_PERCENT = 50
    const val FLED_PURSE_PERCENT = 50
    const val RESELL_TO_MERCHANT_PERCENT = 50
    const val RESELL_TO_SCIENTIST_PERCENT = 25
    /**
     * Default potionsPerWave for Wave.drinkPotion: once a hero's sips this wave reach it, further
     * drinks get REFUSED_POTION_ALREADY_DRUNK, while the hero's one action stays free.
     */
    const val POTIONS_PER_WAVE = 1

    // --- Système-Monde ---
    const val VENDOR_DELIGHTED_PRICE_PERCENT = 50
    const val VENDOR_DISCOUNT_PERCENT = 25
    const val VENDOR_SURCHARGE_PERCENT = 25
    const val VENDOR_TIER_2_MIN_LEVEL = 4
    const val VENDOR_TIER_3_MIN_LEVEL = 7
    const val HAGGLE_ATTEMPTS_PER_VISIT = 1

    // --- XP / talents ---
    const val MONSTER_GAUGE_ON_FAILURE = 1
    const val MONSTER_GAUGE_ON_CATASTROPHE = 2
    const val MONSTER_GAUGE_ON_WAVE_WITHOUT_ROLL = 1
    const val LEADER_ORDERS_PER_SCENE = 1
    const val LEADER_CAN_CLOSE_WAVE = true
    const val XP_MEMORABLE_SCENE = 1
    const val COMPANION_FRICTION_TAGS_REQUIRED = 1
    const val SOLO_COMPANION_COUNT = 2
    const val XP_QUEST_OBJECTIVE = 2
    const val XP_EXPLOIT = 1
    const val XP_WEAKNESS_DISCOVERED = 2
    const val XP_ROUT = 1

    // --- Rang ---
    const val MAX_MENACE = 5

    // --- Génération des pools ---
    const val SKILL_TIER_COUNT = 3

    // --- LLM / PROVIDERS -------------------------------------

    const val LLM_TEMPERATURE = 0.8
    const val LLM_NARRATION_MAX_TOKENS = 160
    const val NARRATION_MAX_SENTENCES = 4
    const val NARRATOR_RECENT_CLOSINGS = 3
    const val LLM_OPTIONS_MAX_TOKENS = 180
    const val LLM_CHRONICLE_MAX_TOKENS = 220

    const val LLM_PROMPT_READ_TOKENS_PER_SECOND = 40

    // Timeouts et files d'attente.
    const val LLM_MAX_FRESH_CALLS_PER_STEP = 2
    const val LLM_TIMEOUT_MS = 20_000L
    const val LLM_OPTIONS_TIMEOUT_MS = 45_000L
    const val SPECULATION_MAX_TEXTS = 4
    const val LLM_SPECULATION_TIMEOUT_MS = 45_000L
    const val LLM_COMPANION_MAX_TOKENS = 40
    const val LLM_QUEUE_TIMEOUT_MS = 40_000L
    const val LLM_WARMUP_TIMEOUT_MS = 120_000L

    fun systemPromptTokenBudget(): Int = 3600

    /** Rang de puissance d'un niveau : un rang tous les [LEVELS_PER_POWER_RANK] niveaux, borné à [1, MAX_POWER_RANK]. */
    fun powerRank(level: Int): Int =
        ((level + LEVELS_PER_POWER_RANK - 1) / LEVELS_PER_POWER_RANK).coerceIn(1, MAX_POWER_RANK)

    /** Jauge monstre de départ : plus la menace est haute, plus elle est basse, jamais sous 2. */
    fun defaultMonsterGauge(menace: Int): Int = max(2, 6 - menace)
}
