package com.elriren.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One effect. Only [type] is required; every other field is optional and is
 * only read by the effect types that need it.
 */
@Serializable
data class Effect(
    val type: EffectType,
    @SerialName("status_id") val statusId: String? = null,
    val target: EffectTarget? = null,
    val ladder: Ladder? = null,
    /** Absent means 1. */
    val steps: Int? = null,
    /** MENACE_DELTA's delta (+1 or -1) and GAUGE's amount. */
    val amount: Int? = null,
    @SerialName("action_tag") val actionTag: String? = null,
    /** CRUSHING_IF — a [CrushingCondition] key, e.g. "enemy_incapacitated". */
    val condition: String? = null,
    val scope: AdvantageScope? = null,
) {
    /**
     * Resolved target — explicit, else inferred from [type].
     */
    fun effectiveTarget(): EffectTarget =
        target ?: when (type) {
            // An explicit target always wins; these defaults apply only when target is null.
            EffectType.APPLY_STATUS, EffectType.CRUSHING_IF -> EffectTarget.ENEMY
            EffectType.MENACE_DELTA -> EffectTarget.ENEMY
            EffectType.GRANT_ADVANTAGE -> EffectTarget.ALLY
            else -> EffectTarget.SELF
        }

    /**
     * Absent steps count as 1, so a HEAL with no steps passes isWellFormed, while an explicit 0 or
     * negative fails it.
     */
    fun effectiveSteps(): Int = steps ?: 1

    /**
     * Shape check — whether the optional fields that this [type] needs are
     * present and valid.
     */
    fun isWellFormed(): Boolean =
        when (type) {
            EffectType.APPLY_STATUS -> statusId != null
            EffectType.REMOVE_STATUS -> statusId != null || ladder != null
            EffectType.HEAL -> effectiveSteps() > 0
            EffectType.OPEN_ACTION -> actionTag?.isNotBlank() == true
            // Must be exactly +1 or -1, so an absent amount fails here, unlike GAUGE.
            EffectType.MENACE_DELTA -> amount == 1 || amount == -1
            // An absent amount counts as 1; zero or negative fails.
            EffectType.GAUGE -> (amount ?: 1) > 0
            EffectType.CRUSHING_IF -> crushingCondition() != null
            // No required field beyond `type` itself.
            EffectType.GRANT_ADVANTAGE, EffectType.IMPROVISE,
            EffectType.TRANSFER_ITEM, EffectType.INTERCEPT_WOUND -> true
        }

    /**
     * `CRUSHING_IF`'s parsed [CrushingCondition] — null for any `condition`
     * this engine doesn't know how to evaluate (which fails [isWellFormed]). The
     * prefixed status form strips its `"enemy_status:"` marker; the raw suffix
     * must be non-blank or it doesn't count as a valid condition at all.
     */
    fun crushingCondition(): CrushingCondition? {
        val raw = condition ?: return null
        return when {
            // Matching is exact and case-sensitive; any other string without the prefix yields
            // null.
            raw == "enemy_incapacitated" -> CrushingCondition.EnemyIncapacitated
            raw == "enemy_enraged_at_self" -> CrushingCondition.EnemyEnragedAtSelf
            raw == "enemy_weakness_known" -> CrushingCondition.EnemyWeaknessKnown
            // A bare "enemy_status:" leaves a blank suffix and yields null, while "enemy_status:x"
            // yields EnemyHasStatus("x").
            raw.startsWith(ENEMY_STATUS_PREFIX) ->
                raw.removePrefix(ENEMY_STATUS_PREFIX).takeIf { it.isNotBlank() }
                    ?.let(CrushingCondition::EnemyHasStatus)
            else -> null
        }
    }

    companion object {
        const val ENEMY_STATUS_PREFIX = "enemy_status:"
    }
}
