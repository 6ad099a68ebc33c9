package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.event_action_skipped
import com.elriren.app.resources.event_announce
import com.elriren.app.resources.event_auto_success
import com.elriren.app.resources.event_combat_defeat
import com.elriren.app.resources.event_combat_victory
import com.elriren.app.resources.event_dice
import com.elriren.app.resources.event_down
import com.elriren.app.resources.event_gauges
import com.elriren.app.resources.event_levelup_applied
import com.elriren.app.resources.event_loot
import com.elriren.app.resources.event_loot_item
import com.elriren.app.resources.event_special_move
import com.elriren.app.resources.event_status
import com.elriren.app.resources.event_status_displaced
import com.elriren.app.resources.event_title_awarded
import com.elriren.app.resources.event_verb_played
import com.elriren.app.resources.event_wounded
import com.elriren.app.resources.event_wounded_none
import com.elriren.app.resources.event_xp
import com.elriren.app.resources.roll_advantage
import com.elriren.app.resources.roll_catastrophe
import com.elriren.app.resources.roll_disadvantage
import com.elriren.app.resources.roll_exploit
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.statLabel
import com.elriren.engine.CheckOutcome
import com.elriren.engine.Ladder
import com.elriren.engine.RollMode
import org.jetbrains.compose.resources.stringResource

// Renders one line of the event log, choosing its text and colour by the kind of line.
@Composable
private fun EventText(line: LogLine) {
    val c = ElrirenTheme.colors
    // The when covers every LogLine kind; plain Text lines deliberately emit nothing here, so this
    // composable draws no row for them.
    when (line) {
        is LogLine.Text -> Unit
        is LogLine.Announce -> {
            val stat = statLabel(line.stat)
            val base = stringResource(Res.string.event_announce, line.actor, stat, line.threshold)
            // The roll-mode suffix is added after the formatted announce string. NORMAL adds
            // nothing, and the other modes add a space plus their own label.
            val text = base + when (line.mode) {
                RollMode.ADVANTAGE -> " " + stringResource(Res.string.roll_advantage)
                RollMode.DISADVANTAGE -> " " + stringResource(Res.string.roll_disadvantage)
                RollMode.NORMAL -> ""
            }
            Text(
                text, color = when (line.mode) {
                    RollMode.ADVANTAGE -> c.verdigris
                    RollMode.DISADVANTAGE -> c.blood
                    RollMode.NORMAL -> c.boneDim
                }, style = MaterialTheme.typography.labelMedium,
            )
        }
        is LogLine.Dice -> {
            // The mark is non-empty only for CRITICAL_EXPLOIT and CATASTROPHE, and the bold weight
            // below keys off that. Giving SUCCESS or FAILURE a mark would make them bold too.
            val (mark, color) = when (line.outcome) {
                CheckOutcome.CRITICAL_EXPLOIT -> " " + stringResource(Res.string.roll_exploit) to c.verdigris
                CheckOutcome.CATASTROPHE -> " " + stringResource(Res.string.roll_catastrophe) to c.blood
                CheckOutcome.SUCCESS -> "" to c.bone
                CheckOutcome.FAILURE -> "" to c.boneDim
            }
            // The mark is appended after formatting, so the event_dice string never contains it.
            // Because the leading space comes from code, translated roll_exploit and
            // roll_catastrophe strings should not start with a space.
            val base = stringResource(Res.string.event_dice, line.actor, line.kept, line.threshold) + mark
            Text(
                base,
                color = color,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = if (mark.isNotEmpty()) FontWeight.Bold else FontWeight.Normal,
            )
        }
        is LogLine.Wounded -> {
            // A null statusLabel picks a separate string that takes only the target, so no empty
            // status is ever formatted into the text.
            val text = if (line.statusLabel == null) stringResource(Res.string.event_wounded_none, line.target)
                       else stringResource(Res.string.event_wounded, line.target, line.statusLabel)
            // Only the WOUND ladder is shown in blood; every other ladder uses ember.
            Text(text, color = if (line.ladder == Ladder.WOUND) c.blood else c.ember, style = MaterialTheme.typography.bodySmall)
        }
        is LogLine.StatusLine -> {
            // With a displaced status, the longer string names both the new and the displaced
            // label; otherwise only the new one.
            val text = if (line.displacedLabel == null) stringResource(Res.string.event_status, line.target, line.statusLabel)
                       else stringResource(Res.string.event_status_displaced, line.target, line.statusLabel, line.displacedLabel)
            Text(text, color = c.bone, style = MaterialTheme.typography.bodySmall)
        }
        is LogLine.Skipped ->
            Text(stringResource(Res.string.event_action_skipped, line.name), color = c.boneDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
        is LogLine.Gauges ->
            Text(stringResource(Res.string.event_gauges, line.ours, line.required, line.monster, line.monsterSize), color = c.goldDim, style = MaterialTheme.typography.labelMedium)
        is LogLine.SpecialMove ->
            Text(stringResource(Res.string.event_special_move, line.monster, line.move, line.targets.joinToString(", ")), color = c.blood, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Loot ->
            Text(stringResource(Res.string.event_loot, line.hero, line.gold, line.total), color = c.gold, style = MaterialTheme.typography.labelMedium)
        is LogLine.LootItem -> {
            // tieBreakLabel yields a string resource that is resolved first, then passed as the
            // third format argument.
            Text(
                stringResource(Res.string.event_loot_item, line.hero, line.thing, stringResource(tieBreakLabel(line.tieBreak))),
                color = c.gold, style = MaterialTheme.typography.labelMedium,
            )
        }
        is LogLine.Downed -> Text(stringResource(Res.string.event_down, line.name), color = c.blood, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Xp -> Text(stringResource(Res.string.event_xp, line.amount, line.total), color = c.gold, style = MaterialTheme.typography.labelMedium)
        is LogLine.TitleLine -> Text(stringResource(Res.string.event_title_awarded, line.name), modifier = Modifier.fillMaxWidth().background(c.gold.copy(alpha = 0.08f)).padding(4.dp), color = c.gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        is LogLine.Auto ->
            Text(stringResource(Res.string.event_auto_success, line.name), color = c.boneDim, fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
        is LogLine.VerbLine ->
            Text(stringResource(Res.string.event_verb_played, line.hero, line.verb), color = c.bone, style = MaterialTheme.typography.bodySmall)
        is LogLine.CombatEnd ->
            Text(stringResource(if (line.victory) Res.string.event_combat_victory else Res.string.event_combat_defeat),
                color = if (line.victory) c.verdigris else c.blood, style = MaterialTheme.typography.titleMedium)
        is LogLine.LevelApplied ->
            Text(stringResource(Res.string.event_levelup_applied, line.name, line.level), color = c.gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}
