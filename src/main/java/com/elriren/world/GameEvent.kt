/*
 * Immutable records of game occurrences form one sealed hierarchy, so a `when` over GameEvent can
 * cover every subtype without an else branch, and the compiler flags any consumer that misses a
 * newly added case. Each subtype is a data class, so its equality, hashing and copy come only from
 * its constructor fields.
 */
package com.elriren.world

/**
 * A typed record of something that happened in the game.
 */
sealed class GameEvent {
    /**
     * Equality is field-based, so two narrations with the same text and location compare equal.
     */
    data class Narration(val text: String, val locationId: String) : GameEvent()
    data class Announcement(val heroName: String, val stat: com.elriren.engine.Stat, val threshold: Int, val mode: com.elriren.engine.RollMode) : GameEvent()
    /**
     * statusId is nullable, so a skip can be recorded without naming any status.
     */
    data class ActionSkipped(val heroName: String, val statusId: String?) : GameEvent()
    data class VerbPlayed(val heroName: String, val verbName: String, val text: String) : GameEvent()
    data class DiceRolled(val actorName: String, val result: com.elriren.engine.CheckResult) : GameEvent()
    data class Wounded(val targetName: String, val ladder: com.elriren.engine.Ladder, val statusId: String?) : GameEvent()
    /**
     * displaced defaults to null, so callers that replace nothing can omit it.
     */
    data class StatusApplied(val targetName: String, val statusId: String, val displaced: String? = null) : GameEvent()
    data class CompanionSays(val name: String, val text: String) : GameEvent()
    data class TableDrawn(val family: com.elriren.content.TableFamily, val text: String) : GameEvent()
    data class LootAwarded(val heroName: String, val thingName: String, val tieBreak: com.elriren.engine.DispatchTieBreak) : GameEvent()
    /**
     * Carries both the gain and the running total, so a consumer need not add up earlier XpGained
     * events.
     */
    data class XpGained(val amount: Int, val total: Int) : GameEvent()
    data class LevelUpReady(val heroId: String) : GameEvent()
    data class LevelUpApplied(val heroId: String, val newLevel: Int) : GameEvent()
    data class TitleAwarded(val name: String, val text: String) : GameEvent()
    data class Down(val name: String) : GameEvent()
    /**
     * These four Ints have no checks here, so any relation between ours and required is up to
     * whoever builds the event.
     */
    data class Gauges(val ours: Int, val required: Int, val monster: Int, val monsterSize: Int) : GameEvent()
    data class SpecialMove(val monsterName: String, val moveName: String, val targetNames: List<String>) : GameEvent()
    data class CombatStarted(val monsterNames: List<String>) : GameEvent()
    data class CombatEnded(val victory: Boolean, val exit: com.elriren.engine.SceneExit) : GameEvent()
    data class AutoSuccess(val heroName: String, val domainTag: String) : GameEvent()
    data class LootShared(val heroName: String, val gold: Int, val total: Int) : GameEvent()
    data class Ended(val endingType: com.elriren.content.EndingType, val endingText: String, val chronicle: com.elriren.ai.ChronicleCard) : GameEvent()
}
