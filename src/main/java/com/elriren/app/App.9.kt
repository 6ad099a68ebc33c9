package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_class
import com.elriren.app.resources.creation_flaw_title
import com.elriren.app.resources.creation_stats_title
import com.elriren.app.resources.creation_free_title
import com.elriren.app.resources.creation_free_hint
import com.elriren.app.resources.creation_free_auto
import com.elriren.app.resources.creation_hook_title
import com.elriren.app.resources.creation_name_label
import com.elriren.app.ui.ClassLadder
import com.elriren.app.ui.ElrirenColors
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentTextField
import com.elriren.app.ui.PlankButton
import com.elriren.app.ui.RuleBox
import com.elriren.app.ui.statLabel
import com.elriren.engine.Stat
import org.jetbrains.compose.resources.stringResource

// The body of the creation sheet's parchment panel: the class choices, the flaw, the stats,
// the free-stat picks, the class hook and the name field.
@Composable
private fun ColumnScope.playerSheetBody(
    colors: ElrirenColors,
    controller: GameController,
    nameState: MutableState<String>,
    defaultName: String,
    classIdState: MutableState<String>,
    freeStatState: MutableState<Stat?>,
) {
        Text(stringResource(Res.string.creation_class), color = colors.ink, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Button order follows the iteration order of pack.classes; the one whose id equals
            // classIdState is drawn as selected.
            for (cls in controller.pack.classes.values) {
                // Setting the id recomposes the flaw box, ladder, stat preview and hook below,
                // since each reads classIdState.value.
                PlankButton(cls.name, { classIdState.value = cls.id }, Modifier, cls.id == classIdState.value, true)
            }
        }
        // The selected class's assumed flaw, in a rule frame.
        controller.pack.classes[classIdState.value]?.let { cls ->
            RuleBox(
                title = stringResource(Res.string.creation_flaw_title),
                modifier = Modifier.padding(top = 10.dp),
                ruleColor = colors.bloodInk,
            ) {
                Text(cls.assumedFlaw.name, color = colors.ink, style = MaterialTheme.typography.titleSmall)
                Text(
                    cls.assumedFlaw.text,
                    color = colors.ink,
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                )
            }
        }

        // The class ladder from the selected class.
        ClassLadder(
            sprites = controller.pack.sprites,
            currentClassId = classIdState.value,
            modifier = Modifier.padding(top = 10.dp),
        )

        OrnamentDivider(Modifier.padding(vertical = 10.dp), true)

        Text(stringResource(Res.string.creation_stats_title), color = colors.inkSoft, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        // The preview comes from the controller rather than being recomputed here.
        val stats = controller.previewStats(classIdState.value, freeStatState.value)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Boxes follow Stat.entries order; a stat the preview map lacks shows as 0 rather than
            // being hidden, so the row always has one box per stat.
            for (stat in Stat.entries) StatBox(statLabel(stat), stats[stat] ?: 0, stat.ordinal)
        }

        Spacer(Modifier.height(10.dp))
        // "AUTO" clears the pick; clicking a stat picks it.
        Text(stringResource(Res.string.creation_free_title), color = colors.inkSoft, style = MaterialTheme.typography.labelMedium)
        Text(
            stringResource(Res.string.creation_free_hint),
            color = colors.inkSoft,
            style = MaterialTheme.typography.labelSmall,
            fontStyle = FontStyle.Italic,
            modifier = Modifier.padding(bottom = 6.dp),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The AUTO button is the selected one exactly when freeStatState holds null.
            PlankButton(
                stringResource(Res.string.creation_free_auto),
                { freeStatState.value = null },
                Modifier,
                freeStatState.value == null,
                true,
            )
            // Picking a stat writes freeStatState, which feeds previewStats above, so the stat
            // boxes update with the pick.
            for (stat in Stat.entries) {
                PlankButton(statLabel(stat), { freeStatState.value = stat }, Modifier, freeStatState.value == stat, true)
            }
        }

        // The class's hook, pitched quieter than the labels above.
        controller.classHook(classIdState.value)?.let { hook ->
            OrnamentDivider(Modifier.padding(vertical = 10.dp), true)
            // The title is uppercased at display time, so the resource string can keep normal
            // casing.
            Text(
                stringResource(Res.string.creation_hook_title).uppercase(),
                color = colors.inkSoft,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            Text(hook, color = colors.ink, style = MaterialTheme.typography.bodyLarge, fontStyle = FontStyle.Italic)
        }

        Spacer(Modifier.height(12.dp))
        // defaultName is only the placeholder; nameState stays as typed, so it can be empty while
        // the field shows the default.
        ParchmentTextField(value = nameState.value, onValueChange = { nameState.value = it }, label = stringResource(Res.string.creation_name_label), placeholder = defaultName, modifier = Modifier.fillMaxWidth())
}
