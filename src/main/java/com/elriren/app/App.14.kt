package com.elriren.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.ai_writing
import com.elriren.app.resources.hero_line
import com.elriren.app.resources.hero_unharmed
import com.elriren.app.resources.scene_skills_title
import com.elriren.app.resources.stage_tap_hint
import com.elriren.app.ui.ActionChip
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.StagePlayer
import com.elriren.engine.Hero
import org.jetbrains.compose.resources.stringResource

/**
 * Declared on ColumnScope so the narration can take weight(1f), filling whatever height the hero
 * and control rows leave over.
 */
@Composable
private fun ColumnScope.SceneScreen(
    controller: GameController,
    c: ElrirenColors,
    hero: Hero,
    player: StagePlayer,
    idle: Boolean,
    landscape: Boolean,
) {
    // The narration fills the max height above the fixed hero row, which fills the max width below.
    NarrationBox(player, Modifier.fillMaxWidth().weight(1f))
    Spacer(Modifier.height(6.dp))
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Hero status row + debuff/buff indicators.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(Res.string.hero_line, hero.name, hero.level),
                color = c.bone, style = MaterialTheme.typography.labelLarge,
            )
            // The spacer takes one share of the leftover width and the status text two, so
            // statuses get two thirds of it and ellipsize on one line.
            Spacer(Modifier.weight(1f))
            // An empty list shows the unharmed text in the dim color; any status switches to
            // ember, joined with " · ".
            val statuses = controller.statusLabels(hero)
            Text(
                if (statuses.isEmpty()) stringResource(Res.string.hero_unharmed) else statuses.joinToString(" · "),
                modifier = Modifier.weight(2f),
                color = if (statuses.isEmpty()) c.boneDim else c.ember,
                textAlign = androidx.compose.ui.text.style.TextAlign.End,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        Spacer(Modifier.height(4.dp))
        // ── Action chips + situational panels.
        // While a page is showing nothing is drawn here; otherwise idle shows the actions / danger panel,
        // and a turn in flight shows the input wait/hint.
        val controlHeight = if (landscape) 60.dp else 96.dp
        // Branch order matters: a showing page hides the controls even when idle or in danger, and
        // a turn in flight wins over the danger panel.
        if (player.page != null) Spacer(Modifier.height(0.dp))
        else if (!idle) Box(Modifier.fillMaxWidth().height(controlHeight), contentAlignment = Alignment.Center) {
            // The fixed-height box (60 dp landscape, 96 dp portrait) shows the AI-writing text
            // while controller.aiBusy, otherwise the tap hint.
            Text(
                stringResource(if (controller.aiBusy) Res.string.ai_writing else Res.string.stage_tap_hint),
                color = if (controller.aiBusy) c.ember else c.boneDim,
                style = MaterialTheme.typography.labelMedium,
            )
        } else if (controller.inDanger) {
            WavePanel(controller)
        } else {
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only the first four available actions become chips; any further ones are not
                // drawn.
                for (action in controller.availableActions().take(4)) {
                    val text = action.label
                    // The chip passes action.id, not the action itself, to tryAction.
                    ActionChip(text, controller.chipKind(action), { controller.tryAction(action.id) })
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // ── Player skills — a horizontally-scrolling shelf of named moves, hidden while a page is showing.
        val conferred = controller.playerSkills()
        // The shelf is hidden while a page is showing, and also when no skills are conferred, so
        // the title never appears alone.
        if (player.page == null && conferred.isNotEmpty()) {
            Text(
                stringResource(Res.string.scene_skills_title).uppercase(),
                color = c.boneDim, style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(conferred) { sk ->
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(c.amber.copy(alpha = 0.14f))
                            .border(1.dp, c.amber.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = if (landscape) 5.dp else 9.dp),
                    ) {
                        Text(sk.name, color = c.amber, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
    }
}
