package com.elriren.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.gauge_monster
import com.elriren.app.resources.gauge_ours
import com.elriren.app.ui.ElrirenTheme
import com.elriren.engine.WaveOption
import org.jetbrains.compose.resources.stringResource
import com.elriren.app.resources.Res

private fun wavePanelShowSkills(showSkills: androidx.compose.runtime.MutableState<Boolean>) =
    showSkills.value

private fun wavePanelSetShowSkills(showSkills: androidx.compose.runtime.MutableState<Boolean>, v: Boolean) {
    showSkills.value = v
}

private fun wavePanelShowPotions(showPotions: androidx.compose.runtime.MutableState<Boolean>) =
    showPotions.value

private fun wavePanelSetShowPotions(showPotions: androidx.compose.runtime.MutableState<Boolean>, v: Boolean) {
    showPotions.value = v
}

/**
 * The skill list is closed before the choice goes to the controller.
 */
private fun wavePanelChooseOption(controller: GameController, option: WaveOption, showSkills: androidx.compose.runtime.MutableState<Boolean>) {
    showSkills.value = false; controller.chooseWaveOption(option)
}

/**
 * The potion list is closed before the potion is drunk.
 */
private fun wavePanelDrinkPotion(controller: GameController, id: String, showPotions: androidx.compose.runtime.MutableState<Boolean>) {
    showPotions.value = false; controller.drinkWavePotion(id)
}

/**
 * With a potion, this only opens the potion list and does not choose the option; otherwise the
 * option is chosen at once.
 */
private fun wavePanelEstPotionOrChoose(estPotion: Boolean, controller: GameController, annexe: WaveOption, showPotions: androidx.compose.runtime.MutableState<Boolean>) {
    if (estPotion) showPotions.value = true else controller.chooseWaveOption(annexe)
}

@Composable
private fun WaveGauges(controller: GameController) {
    val c = ElrirenTheme.colors
    // If there are no gauges, nothing is drawn at all: the early return also skips the monster
    // name and skull row.
    val jauges = controller.sceneGauges() ?: return
    val menace = controller.sceneMenace()

    // Ligne 1 : nom du monstre + tête de mort (indice de menace 0..5).
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name only the width left after the skulls, so a long name is cut
        // with an ellipsis and the skulls stay visible.
        Text(
            controller.sceneMonsterName().orEmpty(),
            modifier = Modifier.weight(1f),
            color = c.bone,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            // Au plus 5 crânes : coerceIn borne l'affichage entre 0 et 5.
            "☠".repeat(menace.coerceIn(0, 5)),
            color = c.ember,
            style = MaterialTheme.typography.labelMedium,
        )
    }

    // Ligne 2 : les 2 jauges dans leur propre Row à 50/50 sous le nom.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        GaugePips(
            label = stringResource(Res.string.gauge_ours),
            filled = jauges.ours, total = jauges.required,
            color = c.ember,
            modifier = Modifier.weight(1f),
        )
        // Both gauges have weight 1f, so they split the width left after this 10dp gap equally.
        Spacer(Modifier.width(10.dp))
        GaugePips(
            label = stringResource(Res.string.gauge_monster),
            filled = jauges.monster, total = jauges.monsterSize,
            color = c.boneDim,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(6.dp))
}
