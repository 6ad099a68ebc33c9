package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_free_stat_hint
import com.elriren.app.resources.creation_name_default
import com.elriren.app.resources.creation_next
import com.elriren.app.resources.creation_player_step
import com.elriren.app.resources.creation_start
import com.elriren.app.resources.creation_title
import com.elriren.app.resources.field_class
import com.elriren.app.resources.field_free_stat
import com.elriren.app.resources.field_name
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.TavernSign
import com.elriren.engine.Stat
import org.jetbrains.compose.resources.stringResource

/** One player's sheet: name, class and free stat. */
@Composable
private fun PlayerSheetStep(
    controller: GameController,
    index: Int,
    total: Int,
    onDone: (GameController.PlayerDraft) -> Unit,
) {
    val c = ElrirenTheme.colors
    // Keyed on index, so the class, name and free stat reset to defaults for each new player.
    // first() throws if the pack defines no classes.
    var classId by remember(index) { mutableStateOf(controller.pack.classes.keys.first()) }
    var name by remember(index) { mutableStateOf("") }
    var freeStat by remember(index) { mutableStateOf<Stat?>(null) }
    // Read here because stringResource is composable and cannot be called inside the button's
    // click lambda.
    val defaultName = stringResource(Res.string.creation_name_default)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // weight(1f) gives the scrolling area the leftover height, keeping the button pinned below
        // it.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TavernSign(stringResource(Res.string.creation_title), Modifier.padding(horizontal = 6.dp, vertical = 6.dp))
            // The counter appears only with several players and is shown 1-based, e.g. index 0 of
            // 2 reads as 1 of 2.
            if (total > 1) {
                Text(
                    stringResource(Res.string.creation_player_step, (index + 1).toString(), total.toString()),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = c.ember,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            ParchmentPanel {
                EngraveField(name, { name = it }, label = stringResource(Res.string.field_name))
                EngraveLabel(stringResource(Res.string.field_class), modifier = Modifier.padding(top = 4.dp))
                ChipRow(
                    options = controller.pack.classes.map { it.key to controller.className(it.key) },
                    selected = classId,
                    onSelect = { classId = it },
                    modifier = Modifier.padding(top = 6.dp),
                )
                EngraveLabel(stringResource(Res.string.field_free_stat), modifier = Modifier.padding(top = 4.dp))
                Text(
                    stringResource(Res.string.creation_free_stat_hint),
                    color = ElrirenTheme.colors.inkSoft,
                    fontStyle = FontStyle.Italic,
                    style = MaterialTheme.typography.labelSmall,
                )
                // Stat labels are cut to their first three characters.
                ChipRow(
                    options = controller.pack.mechanics.coreStats.map { it to controller.statLabel(it).take(3) },
                    selected = freeStat,
                    onSelect = { freeStat = it },
                    modifier = Modifier.padding(top = 6.dp),
                )
                // Opening max HP / SP for the chosen class and free stat.
                if (controller.hasMaxHp || controller.hasMaxSp) {
                    // With no free stat chosen, null is passed, so the HP preview works before a
                    // stat is picked.
                    val hpValue = controller.startingMaxHp(classId, freeStat?.let { controller.statValue(it) })
                    // SP derives from the HP value. HP is computed even when only SP is shown.
                    val spValue = controller.startingMaxSp(hpValue)
                    val parts = listOfNotNull(
                        "♥ $hpValue".takeIf { controller.hasMaxHp },
                        "◈ $spValue".takeIf { controller.hasMaxSp },
                    )
                    Text(parts.joinToString("  ·  "), color = c.inkSoft, style = MaterialTheme.typography.labelSmall)
                }
            }
            Spacer(Modifier.height(4.dp))
        }

        // The last player sees the start label. With total 3, indexes 0 and 1 show next and index
        // 2 shows start.
        val nextLabel = if (index + 1 < total) stringResource(Res.string.creation_next) else stringResource(Res.string.creation_start)
        EmberButton(nextLabel, {
            // A blank or whitespace-only name falls back to the default with its first letter
            // uppercased. freeStat may still be null, since the button is always enabled.
            onDone(
                GameController.PlayerDraft(
                    name = name.ifBlank { defaultName.replaceFirstChar { it.uppercase() } },
                    classId = classId,
                    freeStat = freeStat,
                )
            )
        }, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = true)
    }
}
