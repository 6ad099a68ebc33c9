/*
 * Renders the two phone-as-controller screens: a join form that hands a game code and a first name
 * to the controller's join, and the seat screen that renders the controller's current seat and
 * view and sends the player's choices back. The seat screen reads `controller.seat`, its nullable
 * `view`, and the `lost` flag. A `when` then picks one control area: waiting, another player's
 * turn, the skills panel, the potions panel or the main options. Two local flags, `skillsOpen` and
 * `potionsOpen`, switch between panels, and every action goes out through `choose`, `drink` or
 * `leave`. `SeatOptionRow` draws one option and `refusalLabel` maps each refusal reason to its
 * text.
 */
package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.creation_name_default
import com.elriren.app.resources.gauge_monster
import com.elriren.app.resources.gauge_ours
import com.elriren.app.resources.hero_line
import com.elriren.app.resources.hero_unharmed
import com.elriren.app.resources.join_code_label
import com.elriren.app.resources.join_go
import com.elriren.app.resources.join_hint
import com.elriren.app.resources.join_leave
import com.elriren.app.resources.join_lost
import com.elriren.app.resources.join_name_label
import com.elriren.app.resources.join_nobody_else
import com.elriren.app.resources.join_not_your_turn
import com.elriren.app.resources.join_refused_not_awaited
import com.elriren.app.resources.join_refused_potion_spent
import com.elriren.app.resources.join_refused_protocol
import com.elriren.app.resources.join_refused_unknown_mold
import com.elriren.app.resources.join_refused_wave_closed
import com.elriren.app.resources.join_title
import com.elriren.app.resources.join_waiting
import com.elriren.app.resources.wave_back
import com.elriren.app.resources.wave_flee
import com.elriren.app.resources.wave_potion
import com.elriren.app.resources.wave_skills
import com.elriren.app.ui.ActionChip
import com.elriren.app.ui.ChipKind
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.EmberButton
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.ParchmentTextField
import com.elriren.app.ui.PlankButton
import com.elriren.app.ui.TavernSign
import com.elriren.engine.EngineMold
import com.elriren.engine.WaveOption
import com.elriren.network.RefusalReason
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Écran de saisie du code de partie et du prénom pour rejoindre une
 * partie comme manette, piloté par [controller].
 */
@Composable
fun ManetteJoinScreen(
    controller: ManetteController,
    onBack: () -> Unit,
) {
    val c = ElrirenTheme.colors
    // Code and name live in `remember` state, so they survive recomposition but not the screen
    // leaving composition.
    var code by remember { mutableStateOf("") }
    var nom by remember { mutableStateOf("") }
    // The default name does two jobs: it is the name field's placeholder and the value sent when
    // the field is left blank.
    val defaut = stringResource(Res.string.creation_name_default)

    // The whole form scrolls vertically, so its content can grow taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TavernSign(stringResource(Res.string.join_title), modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp))
        ParchmentPanel {
            Text(stringResource(Res.string.join_hint), color = c.inkSoft, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
            Spacer(Modifier.height(10.dp))
            // "ABCD" is only a placeholder hint; `code` is passed to `join` exactly as typed, with
            // no trimming or case change here.
            ParchmentTextField(code, { code = it }, stringResource(Res.string.join_code_label), placeholder = "ABCD", modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
            ParchmentTextField(nom, { nom = it }, stringResource(Res.string.join_name_label), placeholder = defaut, modifier = Modifier.fillMaxWidth())
            // The controller's error text appears inside the panel only while it is non-null.
            controller.error?.let { message ->
                Spacer(Modifier.height(8.dp))
                Text(message, color = c.bloodInk, style = MaterialTheme.typography.labelMedium)
            }
        }
        // A name that is empty or only spaces, such as "  ", is replaced by the default; any other
        // name is sent untrimmed.
        Spacer(Modifier.height(10.dp))
        // Un appui pendant un `join` en cours est ignoré dans le code plutôt
        // que de désactiver le bouton.
        EmberButton(
            text = stringResource(Res.string.join_go),
            onClick = { if (!controller.joining) controller.join(code, nom.ifBlank { defaut }) },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(6.dp))
        // Back only calls `onBack`; nothing here cancels a `join` that is still running.
        PlankButton(stringResource(Res.string.wave_back), onClick = onBack, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * La manette-siège : barre compacte (héros — statut), jauge de l'épreuve
 * en cours (masquée hors épreuve), histoire (les six dernières lignes),
 * refus éventuel, puis les options, les annexes (potions / fuite) et les
 * compétences, et enfin le bouton de départ.
 */
@Composable
fun ManetteSeatScreen(
    controller: ManetteController,
    onLeave: () -> Unit,
) {
    val c = ElrirenTheme.colors
    // `view` is null until the seat has a view, and every null check below falls back on that
    // case.
    val seat = controller.seat
    val view = seat.view
    // Panneaux dépliés des compétences et des potions.
    var skillsOpen by remember { mutableStateOf(false) }
    // Both flags are read again after the turn branches, so a panel left open while it was not
    // this player's turn reappears once `yourTurn` is true again.
    var potionsOpen by remember { mutableStateOf(false) }

    // This column does not scroll; the story column below takes `weight(1f)`, so the remaining
    // height goes to the story and the controls stay at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Barre compacte : héros (prénom + niveau) et statut.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // With a view, the formatted hero line shows name and level. Without one, it shows
            // `seat.heroName`, or an empty string if that is null.
            Text(
                view?.let { stringResource(Res.string.hero_line, it.heroName, it.heroLevel) } ?: seat.heroName.orEmpty(),
                color = c.bone, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f),
            )
            // Statuses are shown as raw ids. For example, ["a", "b"] shows "a · b" in ember, while
            // an empty list shows the unharmed label in dim bone.
            val statuts = view?.statusIds ?: emptyList()
            Text(
                if (statuts.isEmpty()) stringResource(Res.string.hero_unharmed) else statuts.joinToString(" · "),
                color = if (statuts.isEmpty()) c.boneDim else c.ember,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The lost notice is added above the rest; it hides nothing else on the screen.
        if (controller.lost) {
            Text(stringResource(Res.string.join_lost), color = c.blood, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
        }
        // Jauge de l'épreuve en cours, masquée quand `requiredSuccesses` vaut 0 :
        // nos succès sur le besoin de l'épreuve, puis la jauge du monstre.
        view?.takeIf { it.requiredSuccesses > 0 }?.let { trial ->
            Spacer(Modifier.height(6.dp))
            // Our side shows successes against the trial's need, for example 2 of 3 as "2/3". The
            // weighted spacer pushes the monster part to the right edge.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(Res.string.gauge_ours), color = c.boneDim, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.width(6.dp))
                Text(
                    "${trial.ourGauge}/${trial.requiredSuccesses}",
                    color = c.verdigris, style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.weight(1f))
                // The monster name is optional; when it is null, only the monster gauge label and
                // numbers show.
                trial.monsterName?.let {
                    Text(it, color = c.boneDim, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                    Spacer(Modifier.width(6.dp))
                }
                Text(stringResource(Res.string.gauge_monster), color = c.boneDim, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.width(6.dp))
                // The monster gauge shows its filled count over its size, for example "1/4".
                Text(
                    "${trial.monsterGauge}/${trial.monsterGaugeSize}",
                    color = c.blood, style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        OrnamentDivider(modifier = Modifier.padding(vertical = 6.dp))

        // Histoire — les six dernières lignes.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An end message, when present, sits above the story in gold.
            seat.ended?.let { rip ->
                Text(rip, color = c.gold, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(8.dp))
            }
            seat.story.takeLast(6).forEach { line ->
                Text(line, color = c.bone, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 4.dp))
            }
        }

        // Refus éventuel d'une soumission.
        seat.refusal?.let { raison ->
            Text(stringResource(refusalLabel(raison)), color = c.blood, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
        }

        when {
            // Branch order matters: a missing view wins, then not-your-turn, then skills before
            // potions. If both flags were true, the skills panel would show.
            view == null -> Text(
                stringResource(Res.string.join_waiting),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = c.boneDim, style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )

            // `firstOrNull` only tests whether the list is empty. The message then joins every
            // waiting name with ", ", for example ["x", "y"] gives "x, y"; an empty list shows the
            // nobody-else text.
            !view.yourTurn -> Text(
                view.waitingFor.firstOrNull()
                    ?.let { stringResource(Res.string.join_not_your_turn, view.waitingFor.joinToString(", ")) }
                    ?: stringResource(Res.string.join_nobody_else),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = c.boneDim, style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )

            // Picking a skill closes the panel first, then sends the choice, so the next render is
            // back on the main options.
            skillsOpen -> {
                view.skills.forEach { option ->
                    SeatOptionRow(
                        option = option,
                        onClick = { skillsOpen = false; controller.choose(option) },
                    )
                }
                PlankButton(stringResource(Res.string.wave_back), onClick = { skillsOpen = false })
            }

            potionsOpen -> {
                // Each potion button is labelled with its raw id, and a tap closes the panel and
                // calls `drink` with that id.
                view.potionIds.forEach { id ->
                    PlankButton(
                        id,
                        onClick = { potionsOpen = false; controller.drink(id) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(4.dp))
                }
                PlankButton(stringResource(Res.string.wave_back), onClick = { potionsOpen = false })
            }

            else -> {
                // Les options, puis la rangée annexes — POTION ⇒ potions ;
                // tout autre annexe ⇒ fuite ; puis SKILLS ⇒ compétences.
                view.options.forEach { option ->
                    SeatOptionRow(option = option, onClick = { controller.choose(option) })
                }
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each annex gets one button. An annex whose mold id matches the potion mold
                    // opens the potions panel without sending anything. Every other annex is
                    // labelled as flee and sent through `choose`, so two non-potion annexes would
                    // show two flee buttons.
                    view.annexes.forEach { option ->
                        val potions = option.moldId == EngineMold.POTION.jsonId
                        PlankButton(
                            label = stringResource(if (potions) Res.string.wave_potion else Res.string.wave_flee),
                            onClick = {
                                if (potions) potionsOpen = true else controller.choose(option)
                            },
                        )
                    }
                    // The skills button appears only when the view lists at least one skill.
                    if (view.skills.isNotEmpty()) {
                        PlankButton(
                            label = stringResource(Res.string.wave_skills),
                            onClick = { skillsOpen = true },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // Leaving calls `controller.leave()` before `onLeave()`, so the controller is told before
        // the screen navigates away.
        PlankButton(
            label = stringResource(Res.string.join_leave),
            onClick = {
                controller.leave()
                onLeave()
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Tuile d'une option de la manette-siège : texte = [WaveOption.label],
 * chip de jet quand l'option a un seuil, sinon chip simple.
 */
@Composable
private fun SeatOptionRow(option: WaveOption, onClick: () -> Unit) {
    // An option with a threshold becomes a roll chip carrying that threshold and the option's
    // stat; with a null threshold it becomes a plain chip.
    ActionChip(
        text = option.label,
        kind = option.threshold?.let { ChipKind.Roll(it, option.stat) } ?: ChipKind.Plain,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
    )
}

/**
 * Libellé manette d'un refus de soumission.
 */
private fun refusalLabel(raison: RefusalReason): StringResource = when (raison) {
    // This `when` is used as a value with no `else`, so a new `RefusalReason` entry will not
    // compile until it is mapped to a label here.
    RefusalReason.NOT_AWAITED -> Res.string.join_refused_not_awaited
    RefusalReason.UNKNOWN_MOLD -> Res.string.join_refused_unknown_mold
    RefusalReason.WAVE_CLOSED -> Res.string.join_refused_wave_closed
    RefusalReason.POTION_SPENT -> Res.string.join_refused_potion_spent
    RefusalReason.PROTOCOL_MISMATCH -> Res.string.join_refused_protocol
}
