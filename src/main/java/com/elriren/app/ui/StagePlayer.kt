package com.elriren.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elriren.engine.CheckOutcome
import com.elriren.stage.BannerKind
import com.elriren.stage.Choreographer
import com.elriren.stage.Cue
import com.elriren.stage.NarrationKind
import com.elriren.stage.Pose
import com.elriren.world.GameEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Plays the scene on a virtual stage.
 *  - enqueue(events) — turns the engine's events into stage cues through [Choreographer] and appends them;
 *  - narration opens a page and waits for a tap before the next cues play, so the player reads at their own pace;
 *  - exposes compose-observable state (page, poses, speech bubble, caption, dice, impact, burst, banner)
 *    for the ui to draw.
 */
class StagePlayer(private val scope: CoroutineScope) {

    /** The narration page currently shown. */
    data class Page(val text: String, val speaker: String?, val kind: NarrationKind)

    /** Coloring of a floating number. */
    enum class FloatKind { DAMAGE, MISS, GAIN, CRIT }

    var poses by mutableStateOf(mapOf<String, Pose>())
        private set
    var bubble: Pair<String, String>? by mutableStateOf(null) // who / what
        private set
    var floating: Triple<String, String, FloatKind>? by mutableStateOf(null) // slot / text / color
        private set
    var banner: Cue.Banner? by mutableStateOf(null)
        private set
    /** The cue whose caption is currently shown (announce, roll, gain, auto-win, skill). */
    var caption: Cue? by mutableStateOf(null)
        private set
    /** The current page (what the narration box shows). */
    var page: Page? by mutableStateOf(null)
        private set
    /** The text of the latest narration page; kept after the page is closed. */
    var lastPageText: String by mutableStateOf("")
        private set
    var playing: Boolean by mutableStateOf(false)
        private set
    /** The actor currently acting. */
    var activeActor: String? by mutableStateOf(null)
        private set
    var dice: Triple<String, Int, CheckOutcome>? by mutableStateOf(null) // actor / kept die / outcome
        private set
    /** Ticks each time a [Cue.Wound] or [Cue.Fall] lands. */
    var impact: Int by mutableStateOf(0)
        private set
    /** The actor on which the hit burst is shown (non-null = burst is visible). */
    var burst: String? by mutableStateOf(null)
        private set

    private val queue = ArrayDeque<Cue>()
    private var job: Job? = null
    private var waitingTap = false

    fun enqueue(events: List<GameEvent>) {
        queue.addAll(Choreographer.cues(events))
        // A drain is launched only when none is running, so two coroutines never pull from the
        // same queue. Cues enqueued while a page waits for a tap stay queued until that tap.
        if (job?.isActive != true && !waitingTap) job = scope.launch { drain() }
    }

    /** Closes the open page and resumes playing the queue. */
    fun tap() {
        // A tap with no open page does nothing, so stray taps never skip cues.
        if (waitingTap) {
            waitingTap = false
            page = null
            if (job?.isActive != true) job = scope.launch { drain() }
        }
    }

    fun clear() {
        queue.clear()
        // The cancelled drain stops at its next delay without undoing its poses or bubble, hence
        // the full reset below.
        job?.cancel()
        poses = emptyMap(); bubble = null; floating = null; banner = null; caption = null
        page = null; lastPageText = ""; playing = false; waitingTap = false
        activeActor = null; dice = null; burst = null
    }

    private suspend fun drain() {
        playing = true
        while (queue.isNotEmpty()) {
            // The cue is removed before it plays, so a narration is not shown again when playback
            // resumes.
            when (val cue = queue.removeFirst()) {
                is Cue.Narrate -> {
                    // The page opens and playback stops until a tap.
                    page = Page(cue.text, cue.speaker, cue.kind)
                    lastPageText = cue.text
                    waitingTap = true
                    // Stays true while cues wait behind the page, so the ui can tell a paused
                    // scene from a finished one.
                    playing = queue.isNotEmpty()
                    // Returning ends this drain coroutine, so its job goes inactive and tap() must
                    // launch a new one to resume after the page.
                    return
                }
                is Cue.Say -> {
                    activeActor = cue.actorName
                    // A new map is assigned rather than mutated; only the assignment reaches
                    // observers.
                    poses = poses + (cue.actorName to Pose.TALK)
                    bubble = cue.actorName to cue.text
                    delay(cue.durationMs)
                    bubble = null
                    poses = poses - cue.actorName
                    activeActor = null
                }
                is Cue.Announce, is Cue.Roll, is Cue.Gain, is Cue.AutoWin, is Cue.Skill -> {
                    caption = cue
                    when (cue) {
                        is Cue.Announce -> activeActor = cue.actorName
                        is Cue.Roll -> {
                            activeActor = cue.actorName
                            dice = Triple(cue.actorName, cue.kept, cue.outcome)
                        }
                        is Cue.AutoWin -> activeActor = cue.actorName
                        is Cue.Skill -> activeActor = cue.actorName
                        else -> {}
                    }
                    delay(cue.durationMs)
                    caption = null
                    // An announce keeps the dice of the previous roll on screen.
                    if (cue !is Cue.Announce) dice = null
                }
                is Cue.Strike -> {
                    activeActor = cue.actorName
                    dice = null
                    poses = poses + (cue.actorName to Pose.ATTACK)
                    delay(cue.durationMs)
                    poses = poses - cue.actorName
                }
                is Cue.Wound -> {
                    // The burst shows for the first 240ms, the hit pose for the whole cue.
                    poses = poses + (cue.actorName to Pose.HIT)
                    // A counter rather than a flag, so two hits in a row still count as two
                    // changes.
                    burst = cue.actorName; impact = impact + 1
                    delay(240); burst = null
                    // Example: a 600ms wound shows the burst for 240ms and keeps the hit pose for
                    // 360ms more. Below 240ms the second delay is non-positive and returns at
                    // once.
                    delay(cue.durationMs - 240); poses = poses - cue.actorName
                    activeActor = null
                }
                is Cue.Fall -> {
                    poses = poses + (cue.actorName to Pose.KO); impact = impact + 1
                    delay(cue.durationMs)
                    // The KO pose is kept.
                }
                is Cue.Banner -> {
                    // Victory/level-up: everyone on stage cheers, save the fallen.
                    banner = cue
                    if (cue.kind == BannerKind.VICTORY || cue.kind == BannerKind.LEVEL_UP) {
                        poses = poses.mapValues { (_, pose) -> if (pose == Pose.KO) pose else Pose.CHEER }
                    }
                    delay(cue.durationMs)
                    banner = null
                    // Only KO poses survive the banner.
                    activeActor = null
                    // Actors left out of this map fall back to whatever pose the ui draws by
                    // default.
                    poses = poses.filterValues { it == Pose.KO }
                }
            }
        }
        // Clearing the dice here means dice kept on screen by a trailing announce vanish once the
        // queue runs dry.
        activeActor = null; dice = null
        playing = false
    }
}
