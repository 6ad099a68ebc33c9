/*
 * Turns a list of engine events into an ordered list of stage cues, mapping each event to zero,
 * one or two cues and joining the results. Dice rolls give a roll cue, plus a banner on a
 * catastrophe or critical-exploit outcome. Table draws become narration tinted by the table's
 * family. Bookkeeping events such as gauges, loot and endings give nothing. The object holds no
 * state, so each call stands alone.
 */
package com.elriren.stage

import com.elriren.content.TableFamily
import com.elriren.engine.CheckOutcome
import com.elriren.engine.Ladder
import com.elriren.engine.RollMode
import com.elriren.engine.Stat
import com.elriren.world.GameEvent

/**
 * Translates engine events into the cue values the stage plays;
 * events without a visual cue map to nothing.
 */
object Choreographer {

  /**
   * flatMap keeps event order, so a roll's banner plays right after its roll. The when has no else
   * branch, so any new event type must be mapped here before this compiles.
   */
  fun cues(events: List<GameEvent>): List<Cue> = events.flatMap { event ->
    when (event) {
      is GameEvent.DiceRolled -> buildList {
        // The roll cue always comes first: a catastrophe roll yields [Roll, Banner(CATASTROPHE)].
        add(Cue.Roll(event.actorName, event.result.kept, event.result.threshold, event.result.outcome))
        // Outcomes other than the two below add nothing, leaving a one-cue list.
        when (event.result.outcome) {
          CheckOutcome.CATASTROPHE -> add(Cue.Banner(BannerKind.CATASTROPHE))
          CheckOutcome.CRITICAL_EXPLOIT -> add(Cue.Banner(BannerKind.EXPLOIT))
          else -> {}
        }
      }
      is GameEvent.Wounded -> listOf(Cue.Wound(event.targetName, event.ladder, event.statusId))
      is GameEvent.Down -> listOf(Cue.Fall(event.name))
      is GameEvent.ActionSkipped -> listOf(Cue.Fall(event.heroName))
      is GameEvent.SpecialMove -> listOf(Cue.Banner(BannerKind.CATASTROPHE, event.moveName))
      is GameEvent.StatusApplied -> if (event.displaced != null) listOf(Cue.Strike(event.targetName)) else emptyList()
      is GameEvent.AutoSuccess -> listOf(Cue.AutoWin(event.heroName))
      is GameEvent.VerbPlayed -> listOf(Cue.Skill(event.heroName, event.verbName, event.text))
      is GameEvent.CombatStarted -> listOf(Cue.Banner(BannerKind.COMBAT))
      is GameEvent.CombatEnded -> listOf(Cue.Banner(if (event.victory) BannerKind.VICTORY else BannerKind.DEFEAT))
      is GameEvent.XpGained -> listOf(Cue.Gain(event.amount, event.total))
      is GameEvent.LevelUpApplied -> listOf(Cue.Banner(BannerKind.LEVEL_UP, event.newLevel.toString()))
      is GameEvent.TitleAwarded -> listOf(Cue.Banner(BannerKind.TITLE, event.name))
      is GameEvent.TableDrawn -> listOf(
        Cue.Narrate(event.text, null, kind = when (event.family) {
          // Both catastrophe tables share one narration kind. This inner when also has no else, so
          // every family must be listed.
          TableFamily.TEST_CATASTROPHES, TableFamily.DANGER_CATASTROPHES -> NarrationKind.CATASTROPHE
          TableFamily.EXPLOITS -> NarrationKind.EXPLOIT
          TableFamily.MAGIC_FALLOUT -> NarrationKind.MAGIC
          TableFamily.IMPROVISATIONS, TableFamily.NPC_QUIRKS, TableFamily.MUTATORS -> NarrationKind.COMPLICATION
        }),
      )
      is GameEvent.Narration -> listOf(Cue.Narrate(event.text, null, kind = NarrationKind.STORY))
      is GameEvent.Announcement -> listOf(Cue.Announce(event.heroName, event.stat, event.threshold, event.mode))
      is GameEvent.CompanionSays -> listOf(Cue.Say(event.name, event.text))
      is GameEvent.Gauges, is GameEvent.Ended, is GameEvent.LootShared,
      is GameEvent.LootAwarded, is GameEvent.LevelUpReady -> emptyList()
    }
  }
}
