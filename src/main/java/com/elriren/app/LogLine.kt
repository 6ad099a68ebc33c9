package com.elriren.app

import com.elriren.engine.CheckOutcome
import com.elriren.engine.DispatchTieBreak
import com.elriren.engine.Ladder
import com.elriren.engine.RollMode
import com.elriren.engine.SceneExit
import com.elriren.engine.Stat

/** One line of the running event log. */
sealed interface LogLine {
    data class Announce(val actor: String, val stat: Stat, val threshold: Int, val mode: RollMode) : LogLine
    data class Dice(val actor: String, val kept: Int, val threshold: Int, val outcome: CheckOutcome) : LogLine
    /**
     * [statusLabel] is nullable, so a wound can be logged with no status attached.
     */
    data class Wounded(val target: String, val ladder: Ladder, val statusLabel: String?) : LogLine
    /**
     * [statusLabel] may be null, so a skip can be logged without naming a status.
     */
    data class Skipped(val name: String, val statusLabel: String?) : LogLine
    data class Downed(val name: String) : LogLine

    /** A combatant acts: [hero] and the verb describing what it did. */
    data class VerbLine(val hero: String, val verb: String) : LogLine

    /** Status onset on [target]; [displacedLabel] is the status it replaced, if any. */
    data class StatusLine(val target: String, val statusLabel: String, val displacedLabel: String?) : LogLine

    /** A special move fires: the named effect, and every combatant it reached. */
    data class SpecialMove(val monster: String, val move: String, val targets: List<String>) : LogLine
    data class Gauges(val ours: Int, val required: Int, val monster: Int, val monsterSize: Int) : LogLine
    data class Xp(val amount: Int, val total: Int) : LogLine
    data class LevelApplied(val name: String, val level: Int) : LogLine

    /** [thing] goes to [hero]; [tieBreak] records how a tie was settled. */
    data class LootItem(val hero: String, val thing: String, val tieBreak: DispatchTieBreak) : LogLine
    data class Loot(val hero: String, val gold: Int, val total: Int) : LogLine

    /** End of combat: whether the party won, and how the scene closed. */
    data class CombatEnd(val victory: Boolean, val exit: SceneExit) : LogLine
    /**
     * [aiFallback] defaults to false, so an ordinary text line can be built from [text] alone;
     * only callers that pass true mark the line as a fallback.
     */
    data class Text(val text: String, val aiFallback: Boolean = false) : LogLine
    data class TitleLine(val name: String) : LogLine
    data class Auto(val name: String) : LogLine
}
