package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.ui.PlankButton
import com.elriren.app.ui.ElrirenTheme
import com.elriren.engine.EngineMold
import com.elriren.engine.WaveOption
import org.jetbrains.compose.resources.stringResource

// Wave panel: hero line, gauges, skill and potion lists and the navigation buttons.
@Composable
private fun WavePanel(controller: GameController) {
    val c = ElrirenTheme.colors
    // remember keeps these flags only across recompositions. They reset to false when the panel
    // leaves composition or on a configuration change, so the main option list shows again.
    val showSkills = remember { mutableStateOf(false) }
    val showPotions = remember { mutableStateOf(false) }
    val orateur = controller.waveCurrentHero()
    val (joues, attendus) = controller.waveProgress()

    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        WaveGauges(controller)

        // Tour du héros + progression.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A null hero gives an empty label instead of dropping the Text, so weight(1f) still
            // pushes the progress counter to the right edge.
            Text(
                orateur?.let { stringResource(Res.string.wave_turn_of, it.name) } ?: "",
                color = c.ember, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
            // The counter only shows when more than one turn is expected. For example, joues=1 and
            // attendus=3 shows it, but attendus=1 hides it.
            if (attendus > 1) {
                Text(
                    stringResource(Res.string.wave_progress, joues.toString(), attendus.toString()),
                    color = c.boneDim, style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(Modifier.height(6.dp))

        // Branch order matters: if both flags were true, the skill list wins and the potion list
        // stays hidden.
        when {
            // Compétences du héros courant.
            showSkills.value -> {
                Text(
                    orateur?.let { stringResource(Res.string.wave_skills_title, it.name) } ?: "",
                    color = c.boneDim, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(4.dp))
                for (option in controller.waveAllSkills()) WaveOptionRow(option) { chooseSkill(controller, option, showSkills) }
                Spacer(Modifier.height(4.dp))
                PlankButton(stringResource(Res.string.wave_back), { setSkillsShown(showSkills, false) })
            }
            // Potions du sac.
            showPotions.value -> {
                Text(stringResource(Res.string.wave_potion_title), color = c.boneDim, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(4.dp))
                for ((id, nom) in controller.wavePotions()) {
                    PlankButton(nom, { choosePotion(controller, id, showPotions) }, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                }
                PlankButton(stringResource(Res.string.wave_back), { setPotionsShown(showPotions, false) })
            }
            // Liste principale des options de la vague.
            else -> {
                // Message explicite si aucune option n'est disponible plutôt qu'une liste vide.
                val options = controller.waveOptions()
                if (options.isEmpty()) {
                    Text(stringResource(Res.string.wave_no_option), modifier = Modifier.fillMaxWidth(),
                        color = c.boneDim, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(6.dp))
                }
                for (option in options) WaveOptionRow(option) { controller.chooseWaveOption(option) }
                Spacer(Modifier.height(6.dp))
                // Annexes du tour (potion, fuite), compétences et fermeture regroupées en FlowRow.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (annexe in controller.waveAnnexes()) {
                        // Every annex whose mold is not POTION gets the flee label, so any other
                        // annex kind would also read as flee.
                        val estPotion = annexe.moldId == EngineMold.POTION.jsonId
                        PlankButton(if (estPotion) stringResource(Res.string.wave_potion) else stringResource(Res.string.wave_flee),
                            { chooseAnnex(estPotion, controller, annexe, showPotions) })
                    }
                    // The skills button is hidden when waveAllSkills() is empty, so an empty skill
                    // list cannot be opened from here.
                    if (controller.waveAllSkills().isNotEmpty()) {
                        PlankButton(stringResource(Res.string.wave_skills), { setSkillsShown(showSkills, true) })
                    }
                    // The close button is always present, so the panel can be left even with no
                    // option and no annex.
                    PlankButton(stringResource(Res.string.scene_danger_close), controller::closeWave)
                }
            }
        }
    }
}
