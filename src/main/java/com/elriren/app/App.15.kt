package com.elriren.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elriren.app.resources.Res
import com.elriren.app.resources.banner_catastrophe
import com.elriren.app.resources.banner_combat
import com.elriren.app.resources.banner_defeat
import com.elriren.app.resources.banner_exploit
import com.elriren.app.resources.banner_levelup
import com.elriren.app.resources.banner_title
import com.elriren.app.resources.banner_victory
import com.elriren.app.resources.caption_announce
import com.elriren.app.resources.caption_auto
import com.elriren.app.resources.caption_gain
import com.elriren.app.resources.caption_verb
import com.elriren.app.resources.event_dice
import com.elriren.app.resources.roll_advantage
import com.elriren.app.resources.roll_disadvantage
import com.elriren.app.ui.ElrirenTheme
import com.elriren.app.ui.StagePlayer
import com.elriren.app.ui.StampText
import com.elriren.app.ui.statLabel
import com.elriren.engine.CheckOutcome
import com.elriren.engine.RollMode
import com.elriren.stage.BannerKind
import com.elriren.stage.Cue
import org.jetbrains.compose.resources.stringResource

/** Colour for the outcome of a check; bone when there is no outcome. */
@Composable
private fun outcomeColor(outcome: CheckOutcome?): Color {
    val c = ElrirenTheme.colors
    return when (outcome) {
        CheckOutcome.CRIT  -> c.verdigris
        CheckOutcome.NO    -> c.blood
        CheckOutcome.AUTO  -> c.gold
        CheckOutcome.FAIL  -> c.boneDim
        null               -> c.bone
    }
}

/**
 * Colour for a floating number by its kind; bone when there is no kind. The when lists every kind
 * plus null with no else, so a new FloatKind will not compile until it gets a colour here.
 */
@Composable
private fun floatColor(kind: StagePlayer.FloatKind?): Color {
    val c = ElrirenTheme.colors
    return when (kind) {
        StagePlayer.FloatKind.DAMAGE  -> c.blood
        StagePlayer.FloatKind.BLOCK   -> c.boneDim
        StagePlayer.FloatKind.XP      -> c.gold
        StagePlayer.FloatKind.HEAL    -> c.verdigris
        null                          -> c.bone
    }
}

/** Stage caption built from string resources, with the roll mode appended
 *  to the Announce line when it is not a normal roll. */
@Composable
private fun captionText(cue: Cue): String = when (cue) {
    is Cue.Announce -> {
        val base = stringResource(
            Res.string.caption_announce,
            cue.actorName,
            statLabel(cue.stat),
            cue.threshold,
        )
        // Named modifier but holds caption text, not a Compose Modifier. A normal roll adds
        // nothing, so the caption is the base line alone.
        val modifier = when (cue.mode) {
            RollMode.ADVANTAGE    -> " · " + stringResource(Res.string.roll_advantage)
            RollMode.DISADVANTAGE -> " · " + stringResource(Res.string.roll_disadvantage)
            RollMode.NORMAL       -> ""
        }
        base + modifier
    }
    is Cue.Roll     -> stringResource(Res.string.event_dice, cue.actorName, cue.kept, cue.threshold)
    is Cue.Skill    -> stringResource(Res.string.caption_verb, cue.actorName, cue.skillName)
    is Cue.Gain     -> stringResource(Res.string.caption_gain, cue.xp)
    is Cue.AutoWin  -> stringResource(Res.string.caption_auto, cue.actorName)
    else            -> ""
}

/**
 * Banner drawn as tilted stamp text, with text and colour chosen by the banner kind.
 */
@Composable
private fun BannerView(banner: Cue.Banner, modifier: Modifier = Modifier) {
    val c = ElrirenTheme.colors
    // Exhaustive over BannerKind with no else, so adding a kind requires a text and colour here.
    val (text, color) = when (banner.kind) {
        BannerKind.COMBAT       -> stringResource(Res.string.banner_combat)      to c.ember
        BannerKind.VICTORY      -> stringResource(Res.string.banner_victory)     to c.verdigris
        BannerKind.DEFEAT       -> stringResource(Res.string.banner_defeat)      to c.blood
        // A missing label is passed as an empty string so the placeholder always receives text.
        BannerKind.LEVEL_UP     -> stringResource(Res.string.banner_levelup, banner.label ?: "") to c.gold
        BannerKind.TITLE        -> stringResource(Res.string.banner_title, banner.label ?: "")   to c.gold
        BannerKind.CATASTROPHE  -> stringResource(Res.string.banner_catastrophe)  to c.blood
        BannerKind.EXPLOIT      -> stringResource(Res.string.banner_exploit)      to c.verdigris
    }
    // The 8 dp inset applies inside whatever the caller's modifier sets, and content is pinned to
    // the top-left corner.
    Box(modifier.padding(8.dp), contentAlignment = Alignment.TopStart) {
        StampText(text, color, tilt = -4f)
    }
}
