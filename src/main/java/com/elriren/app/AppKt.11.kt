package com.elriren.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.OrnamentDivider
import com.elriren.app.ui.ParchmentPanel
import com.elriren.app.ui.statLabel
import org.jetbrains.compose.resources.stringResource

@Composable
private fun CeremonyScreen(controller: GameController) {
    val c = ElrirenTheme.colors
    // Without a hero nothing is drawn at all, not even the title.
    val hero = controller.playerHero ?: return
    // With no offer, or an empty one, the ceremony can only be dismissed.
    val offer = controller.ceremony

    // Scrolling keeps every card reachable when an offer has more choices than fit on screen.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(24.dp))
        // Shows the level after the current one, so a level 3 hero sees 4.
        Text(
            stringResource(Res.string.ceremony_title, hero.level + 1),
            style = MaterialTheme.typography.displayMedium,
            color = c.gold,
            textAlign = TextAlign.Center,
        )
        OrnamentDivider(Modifier.padding(vertical = 8.dp))

        ParchmentPanel(seed = 10) {
            Text(
                text = when {
                    offer == null || offer.isEmpty -> stringResource(Res.string.ceremony_empty)
                    else -> stringResource(Res.string.ceremony_subtitle)
                },
                modifier = Modifier.fillMaxWidth(),
                color = c.ink,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        Spacer(Modifier.height(16.dp))

        // This must match the condition on the subtitle text, so the empty-offer message and the
        // lone dismiss card always appear together.
        if (offer == null || offer.isEmpty) {
            CeremonyCard(stringResource(Res.string.ceremony_dismiss), 0f) {
                controller.dismissEmptyCeremony()
            }
        } else {
            // Skill cards alternate the sign of the second argument by position: indexes 0 and 2
            // get -1f, index 1 gets 1f.
            offer.skillChoices.forEachIndexed { index, choice ->
                CeremonyCard(
                    stringResource(
                        Res.string.ceremony_skill,
                        controller.skillName(choice.skillId),
                        controller.skillEffectLabel(choice.skillId),
                    ),
                    if (index % 2 == 0) -1f else 1f,
                ) { controller.ceremonyChoice(choice) }
            }
            // Stat cards always follow every skill card and all take 1f.
            offer.statChoices.forEach { choice ->
                CeremonyCard(stringResource(Res.string.ceremony_stat, statLabel(choice.stat)), 1f) {
                    controller.ceremonyChoice(choice)
                }
            }
        }
    }
}
