/*
 * Drives one game table for the UI. It keeps the engine's SessionState, and the views drawn from
 * it (screen, log, ceremony, chronicle), in Compose state. Player actions and remote seat messages
 * go to GameSession, and each resulting Step passes through commit. commit stores and saves the
 * state at once through show, then either delivers the events directly or, when an enabled AI
 * layer is set, launches on the main scope to rewrite texts and fetch options before delivering.
 * Option proposals are cached per beat in sceneOptions and per wave key in waveProposals, and are
 * checked against the authored actions or by the validator before they are shown.
 */
package com.elriren.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elriren.ai.AiLayer
import com.elriren.ai.ChronicleCard
import com.elriren.ai.GeneratedOption
import com.elriren.ai.Prompts
import com.elriren.app.resources.Res
import com.elriren.app.resources.event_levelup_applied
import com.elriren.app.ui.ChipKind
import com.elriren.content.ActionDef
import com.elriren.content.ClassDef
import com.elriren.content.AdvantageHint
import com.elriren.content.BeatType
import com.elriren.content.TableFamily
import com.elriren.content.SkillDef
import com.elriren.engine.CeremonyChoice
import com.elriren.engine.CeremonyOffer
import com.elriren.engine.CheckOutcome
import com.elriren.engine.Checks
import com.elriren.engine.CompanionRoster
import com.elriren.engine.Companions
import com.elriren.engine.Hero
import com.elriren.engine.OptionValidator
import com.elriren.engine.Options
import com.elriren.engine.ProposedOption
import com.elriren.engine.RollMode
import com.elriren.engine.SplitMixRng
import com.elriren.engine.Stat
import com.elriren.engine.Statuses
import com.elriren.engine.WaveChoice
import com.elriren.engine.WaveOption
import com.elriren.network.Host
import com.elriren.network.HostMessage
import com.elriren.network.SeatMessage
import com.elriren.network.SeatView
import com.elriren.stage.SceneGauges
import com.elriren.world.ActionOverride
import com.elriren.world.AiContext
import com.elriren.world.CharacterFactory
import com.elriren.world.ContentLoader
import com.elriren.world.ContentPack
import com.elriren.world.GameEvent
import com.elriren.world.GameSession
import com.elriren.world.SessionState
import com.elriren.world.Step
import com.elriren.engine.buildStats
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.random.Random
import org.jetbrains.compose.resources.getString

/**
 * Joins the screens to the engine: holds the session as Compose state, turns each step's events
 * into the journal, the voice and the stage, saves after every step, and lets the AI layer
 * rewrite the narration, the companions' lines and the chronicle, and word the options, when one is set.
 */
class GameController(val pack: ContentPack, private val speaker: NarrationSpeaker) {

    /** One seat of the table being created. */
    data class PlayerDraft(val name: String, val classId: String, val freeStat: Stat?)

    private val session = GameSession(pack)
    /**
     * Launched blocks run on the main dispatcher, so commit's coroutine can write Compose state
     * directly.
     */
    private val scope = MainScope()
    /**
     * Starts as a no-op, so events produced before setOnEvents is called reach no listener.
     */
    private var onEvents: (List<GameEvent>) -> Unit = {}
    /**
     * When non-null, this overrides the derived screen. tryAction sets a Roll, confirmRoll sets a
     * RollResult, and continueAfterRoll or newGame clear it.
     */
    private var rollScreen: Screen? by mutableStateOf(null)
    /**
     * Filled from the last Ended event for the seats. It is not Compose state because it is only
     * read on request.
     */
    private var endingText: String? = null
    // The layer's options for a scene beat (by beat id), and its wave proposals by wave and hero.
    private var sceneOptions: Pair<String, List<GeneratedOption>>? by mutableStateOf(null)
    /**
     * Keys come from waveKey. An existing entry is never requested again, so each hero gets at
     * most one request per wave. Only createTable clears the map.
     */
    private val waveProposals = mutableMapOf<String, List<ProposedOption>>()

    var state: SessionState? by mutableStateOf(null)
        private set
    var log: List<LogLine> by mutableStateOf(emptyList())
        private set
    var chronicle: ChronicleCard? by mutableStateOf(null)
        private set
    var ceremony: CeremonyOffer? by mutableStateOf(null)
        private set
    var aiBusy: Boolean by mutableStateOf(false)
        private set
    var ttsEnabled: Boolean by mutableStateOf(false)
        private set
    var hasSavedGame: Boolean by mutableStateOf(SaveRuntime.store?.hasSave() == true)
        private set

    /** A roll in progress first, then a pending ceremony, the ending, or the scene. */
    val screen: Screen
        get() {
            val s = state ?: return Screen.Creation
            // A roll in progress comes first, so a ceremony or an ending raised by that roll waits
            // until continueAfterRoll.
            return rollScreen ?: when {
                session.pendingCeremonies(s).isNotEmpty() -> Screen.Ceremony
                s.endingType != null -> Screen.Chronicle
                else -> Screen.Scene
            }
        }

    /** The hero whose ceremony is pending, else the one holding the hat. */
    val playerHero: Hero?
        get() = state?.let { s -> s.party.heroOrNull(session.pendingCeremonies(s).firstOrNull() ?: s.leaderHeroId) }

    val inDanger: Boolean get() = state?.danger != null

    fun setOnEvents(listener: (List<GameEvent>) -> Unit) {
        onEvents = listener
    }

    fun setTts(enabled: Boolean) {
        ttsEnabled = enabled
        // Switching off also cuts any speech already under way.
        if (!enabled) speaker.stop()
    }

    // --- saves ---

    /** Leaves the save in place: the new table's first step replaces it. */
    fun newGame() {
        // With no state the screen returns to Creation. Option caches are kept until createTable
        // resets them.
        state = null
        log = emptyList()
        chronicle = null
        ceremony = null
        rollScreen = null
    }

    fun resume() {
        // Without a store or a save, nothing changes.
        val saved = SaveRuntime.store?.load() ?: return
        // Restored lines carry no fallback mark, since that mark is not saved.
        log = saved.journal.map { LogLine.Text(it.text) }
        show(saved)
        // Takes the last journal entry of the current beat, else the last entry of all. An empty
        // journal stops here.
        val last = saved.journal.lastOrNull { it.beatId == saved.currentBeatId } ?: saved.journal.lastOrNull() ?: return
        // The listener receives it with the beat's location, but it goes neither to the log nor to
        // speech, since deliver is bypassed.
        onEvents(listOf(GameEvent.Narration(last.text, session.currentBeat(saved).locationId)))
    }

    // --- creation ---

    fun previewStats(classId: String, freeStat: Stat?): Map<Stat, Int> {
        // An unknown class gives an empty preview.
        val cls = pack.classes[classId] ?: return emptyMap()
        return buildStats(cls.statRoles, freePoint(cls, freeStat))
    }

    /** A free point left to the class goes to its primary stat, as a companion's does. */
    private fun freePoint(cls: ClassDef, freeStat: Stat?): Map<Stat, Int> = mapOf((freeStat ?: cls.statRoles.primary) to 1)

    fun classHook(classId: String): String? = pack.classes[classId]?.hooks?.firstOrNull()

    fun className(classId: String): String = pack.classes[classId]?.name ?: classId

    /** Builds the heroes, hands the hat to [leaderIndex]; a lone player takes companions along. */
    fun createTable(drafts: List<PlayerDraft>, leaderIndex: Int, companyName: String) {
        // One seed drives both the session and the solo companion draw, so a table can be replayed
        // from it.
        val seed = Random.nextLong()
        val heroes = drafts.mapIndexed { index, draft ->
            val cls = pack.classes.getValue(draft.classId)
            // Hero ids follow draft order: h1, h2 and so on.
            CharacterFactory.create("h${index + 1}", draft.name, cls, pack, freePoint(cls, draft.freeStat))
        }
        val step = if (heroes.size == 1) {
            // The companion draw uses a fresh roster and the table's seed.
            val recruited = Companions.replaceAtTavern(CompanionRoster(), pack.companions.map { it.id }, SplitMixRng(seed))
            val companions = recruited.recruitedIds.map { id ->
                CharacterFactory.createCompanion(pack.companions.first { it.id == id }, pack)
            }
            session.start(heroes.single(), companions, ContentLoader.DEFAULT_CRISIS_ID, seed, companyName)
        } else {
            // leaderIndex must be a valid index into drafts, or this throws.
            session.start(heroes, heroes[leaderIndex].id, ContentLoader.DEFAULT_CRISIS_ID, seed, companyName)
        }
        // The log and both option caches are reset before commit, so the first step's events start
        // the new log and its options are requested afresh.
        log = emptyList()
        sceneOptions = null
        waveProposals.clear()
        // commit saves through show, which replaces the previous table's save.
        commit(step)
    }

    // --- scene and rolls ---

    /** The beat's actions; while the layer's options stand for the beat, each under the label and stat it wrote. */
    fun availableActions(): List<ActionDef> {
        val authored = state?.let(session::availableActions).orEmpty()
        // Written options count only while the current beat is the one they were written for.
        val written = sceneOptions?.takeIf { it.first == state?.currentBeatId }?.second.orEmpty()
        // Each written option keeps the authored action it resolves as, with the written label and
        // stat. The stat is overridden only when the authored action has one. Options with no
        // authored match are dropped, repeats of an id keep the first, and an empty result falls
        // back to the authored list. Example: authored a(BRAINS) and b, written {a, "Bash",
        // MUSCLES} and {c} gives a single action a labelled "Bash" rolling MUSCLES.
        return written.mapNotNull { option ->
            authored.firstOrNull { it.id == option.resolvesAs }?.let { it.copy(label = option.label, stat = it.stat?.let { stat -> option.stat ?: stat }) }
        }.distinctBy { it.id }.ifEmpty { authored }
    }

    /** Another stat than the authored one always rolls, as the engine plays it. */
    fun chipKind(action: ActionDef): ChipKind {
        val hero = leader() ?: return ChipKind.Plain
        val stat = action.stat ?: return ChipKind.Plain
        // The authored stat is looked up again, because the action passed in may carry a rewritten
        // stat.
        val authored = state?.let(session::availableActions)?.firstOrNull { it.id == action.id }
        // A sure success needs both the authored stat and the engine's auto-success rule. A
        // rewritten stat always shows a roll, whose threshold is the hero's value in that stat.
        return if (stat == authored?.stat && Checks.isAutoSuccess(action.simple, action.domainTag, hero.domains)) ChipKind.Auto
        else ChipKind.Roll(hero.stat(stat), stat)
    }

    /** A rolled action shows the roll first; any other acts at once. */
    fun tryAction(actionId: String) {
        // Looked up in the possibly rewritten list, so the roll shows the written label and stat.
        val action = availableActions().firstOrNull { it.id == actionId } ?: return
        val hero = leader() ?: return
        val kind = chipKind(action)
        // Plain and Auto chips skip the roll screen and act at once.
        if (kind !is ChipKind.Roll) return confirmRoll(actionId)
        val stat = kind.stat ?: return confirmRoll(actionId)
        // The hero's statuses may impose advantage or disadvantage on this stat.
        val fromStatuses = Statuses.rollMode(hero.statuses, pack.statusCatalog, pack.ladders, stat)
        val advantage = action.advantage == AdvantageHint.ADVANTAGE || hero.pendingAdvantage || fromStatuses == RollMode.ADVANTAGE
        val disadvantage = action.advantage == AdvantageHint.DISADVANTAGE || hero.pendingDisadvantage || fromStatuses == RollMode.DISADVANTAGE
        // Sources on the same side don't stack, and one advantage against one disadvantage
        // cancels. Example: an ADVANTAGE hint with a DISADVANTAGE status gives NORMAL.
        val mode = when {
            advantage == disadvantage -> RollMode.NORMAL
            advantage -> RollMode.ADVANTAGE
            else -> RollMode.DISADVANTAGE
        }
        // Only shows the roll. The engine acts once confirmRoll is called.
        rollScreen = Screen.Roll(actionId, stat, kind.threshold, mode)
    }

    fun confirmRoll(actionId: String) {
        val s = state ?: return
        val action = availableActions().firstOrNull { it.id == actionId } ?: return
        // The override passes the written label and stat, so the engine rolls what the chip
        // showed.
        val step = session.act(s, actionId, ActionOverride(action.label, action.stat))
        // If the step rolled more than once, the last roll is shown.
        val roll = step.events.filterIsInstance<GameEvent.DiceRolled>().lastOrNull()
        val texts = step.events.filterIsInstance<GameEvent.Narration>().map { it.text }
        // The result waits, pending, until the AI has rewritten the narration.
        rollScreen = roll?.let { Screen.RollResult(it.result, texts, pending = true) }
        // commit sets aiBusy before launching its coroutine, so the check below tells whether
        // rewriting is still under way.
        commit(step, action.label, roll?.result?.outcome)
        // Without an AI layer the result is released at once. Otherwise commit's coroutine
        // releases it when it finishes.
        if (!aiBusy) (rollScreen as? Screen.RollResult)?.let { rollScreen = it.copy(pending = false) }
    }

    fun continueAfterRoll() {
        rollScreen = null
    }

    /**
     * Skill ids missing from the pack are skipped.
     */
    fun playerSkills(): List<SkillDef> = leader()?.skillIds?.mapNotNull { pack.skills[it] }.orEmpty()

    fun statusLabel(statusId: String): String = pack.statuses[statusId]?.name ?: statusId

    /**
     * Only statuses the ladders leave visible are listed. An unknown id shows as itself.
     */
    fun statusLabels(hero: Hero): List<String> = Statuses.visibleStatusIds(hero.statuses, pack.ladders).map(::statusLabel)

    // --- waves ---

    fun waveCurrentHero(): Hero? {
        val s = state?.takeIf { it.danger != null } ?: return null
        // The first hero still to declare is the one choosing now.
        return session.currentWave(s)?.pendingHeroIds?.firstOrNull()?.let { s.party.heroOrNull(it) }
    }

    /** Declarations made, and declarations awaited, in the current wave. */
    fun waveProgress(): Pair<Int, Int> {
        val wave = state?.takeIf { it.danger != null }?.let(session::currentWave) ?: return 0 to 0
        // Example: 3 heroes awaited and 1 still pending gives 2 to 3.
        return wave.awaitedHeroIds.size - wave.pendingHeroIds.size to wave.awaitedHeroIds.size
    }

    fun waveOptions(): List<WaveOption> = waveFor(::wavePicks)

    fun waveAllSkills(): List<WaveOption> = waveFor(session::skillsFor)

    /**
     * Both lists need a danger, a current hero and a state, and are otherwise empty.
     */
    private fun waveFor(options: (SessionState, String) -> List<WaveOption>): List<WaveOption> {
        val hero = waveCurrentHero() ?: return emptyList()
        return options(state ?: return emptyList(), hero.id)
    }

    /** The hero's options in this wave: the layer's proposals that pass, the template for the rest. */
    private fun wavePicks(s: SessionState, heroId: String): List<WaveOption> {
        val hero = s.party.heroOrNull(heroId) ?: return emptyList()
        val proposals = waveProposals[waveKey(s, heroId)].orEmpty()
        // With no cached proposals the list is empty and the validator works from the playable
        // moulds alone. Its RNG is rebuilt from rngState, so the same state gives the same picks
        // on every call, here and in seat views.
        return OptionValidator.validateAll(proposals, session.playableFor(s, heroId), pack.statusCatalog, hero.bestStat(), SplitMixRng(s.rngState))
    }

    /**
     * The beat and wave index are part of the key, so a new wave or beat gets fresh proposals.
     */
    private fun waveKey(s: SessionState, heroId: String): String = "${s.currentBeatId}:${s.waveIndex}:$heroId"

    fun waveAnnexes(): List<WaveOption> {
        val s = state ?: return emptyList()
        val hero = waveCurrentHero() ?: return emptyList()
        // A hero who has already drunk a potion in this wave is not offered another.
        val spent = session.currentWave(s)?.potionsDrunkBy(hero.id)?.isNotEmpty() == true
        return Options.annexes(canFlee = s.danger != null, hasPotion = hero.potionIds.isNotEmpty() && !spent)
    }

    /** The current hero's potions: id and name. */
    fun wavePotions(): List<Pair<String, String>> =
        waveCurrentHero()?.potionIds?.distinct()?.map { it to (pack.potions[it]?.name ?: it) }.orEmpty()

    fun chooseWaveOption(option: WaveOption) {
        val s = state ?: return
        val hero = waveCurrentHero() ?: return
        // A mould the session can't resolve leaves the wave untouched.
        val mold = session.resolveMold(s, hero.id, option.moldId) ?: return
        settleWave(session.submit(s, WaveChoice(hero.id, mold, option.stat)).state)
    }

    fun drinkWavePotion(potionId: String) {
        val s = state ?: return
        val hero = waveCurrentHero() ?: return
        // Only the resulting state is kept, shown and saved, and the wave does not resolve.
        show(session.drinkPotion(s, hero.id, potionId).state)
    }

    /** The hat closes the wave, which then resolves. */
    fun closeWave() {
        val s = state?.takeIf { it.danger != null } ?: return
        // The hat closes the wave on the leader's behalf.
        val closed = session.forceCloseWave(s, s.leaderHeroId).state
        // Resolves only if the engine did close the wave. Otherwise the state is stored as it is.
        if (closed.wave?.isClosed == true) commit(session.resolveWave(closed)) else show(closed)
    }

    /** A wave whose declarations are all in resolves at once. */
    private fun settleWave(next: SessionState) {
        // A wave still missing declarations is only stored.
        if (next.danger != null && next.wave?.isComplete == true) commit(session.resolveWave(next)) else show(next)
    }

    fun sceneGauges(): SceneGauges? =
        state?.danger?.let { SceneGauges(it.ourGauge, it.requiredSuccesses, it.monsterGauge, it.monsterGaugeSize) }

    fun sceneMenace(): Int = state?.danger?.menace ?: 0

    fun sceneMonsterName(): String? = state?.let(session::currentMonster)?.displayForm

    // --- ceremony ---

    fun ceremonyChoice(choice: CeremonyChoice) {
        val s = state ?: return
        // Ceremonies are handled one hero at a time, in the engine's pending order.
        val heroId = session.pendingCeremonies(s).firstOrNull() ?: return
        commit(session.applyCeremony(s, heroId, choice))
    }

    /** An offer with nothing in it still grants the level. */
    fun dismissEmptyCeremony() {
        val s = state ?: return
        val hero = session.pendingCeremonies(s).firstOrNull()?.let(s.party::hero) ?: return
        // The level rises by one, capped at the party's level. Example: a hero at 2 in a level-4
        // party reaches 3, while a hero at 4 stays at 4.
        val raised = hero.copy(level = minOf(hero.level + 1, s.party.progress.level))
        // Removing the hero's offer settles the ceremony. The step has no events, and commit saves
        // it.
        commit(Step(s.copy(party = s.party.withHero(raised), ceremonyOffers = s.ceremonyOffers - hero.id), emptyList()))
    }

    fun skillName(skillId: String): String = pack.skills[skillId]?.name ?: skillId

    fun skillEffectLabel(skillId: String): String = pack.skills[skillId]?.effectLabel.orEmpty()

    // --- hosting ---

    /** The heroes a phone may take: all but the one holding the hat. */
    fun assignableHeroIds(): List<String> {
        val s = state ?: return emptyList()
        // The hat holder stays at the main screen and is never assigned to a phone.
        return s.party.heroes.map { it.id }.filter { it != s.leaderHeroId }
    }

    fun seatViewFor(heroId: String): SeatView? {
        // ensureWave prepares the wave for the view. The prepared state is not stored.
        val s = state?.let(session::ensureWave) ?: return null
        // Seats get the same wavePicks as the local screen.
        return Host.viewFor(session, pack, s, heroId, wavePicks(s, heroId))
    }

    fun applyRemote(heroId: String, message: SeatMessage): HostMessage {
        // With no table yet, any message is refused as if the wave were closed.
        val s = state ?: return HostMessage.Received(message.clientSeq, false, com.elriren.network.RefusalReason.WAVE_CLOSED)
        val applied = Host.apply(session, s, heroId, message)
        // A remote declaration that completes the wave resolves it here, as a local one does.
        settleWave(applied.state)
        return applied.answer
    }

    fun endingTextForSeats(): String = endingText.orEmpty()

    // --- steps ---

    private fun leader(): Hero? = state?.let { it.party.heroOrNull(it.leaderHeroId) }

    /** Keeps [next], drawing the ceremony offer it calls for, and saves it. */
    private fun show(next: SessionState) {
        var s = next
        val heroId = session.pendingCeremonies(s).firstOrNull()
        // ceremonyOffer returns a new state with the offer, and that state replaces next before it
        // is stored.
        ceremony = heroId?.let { id -> session.ceremonyOffer(s, id).also { s = it.first }.second }
        state = s
        // An ended game clears the save, so resume can't reload a finished table.
        if (s.endingType == null) SaveRuntime.store?.save(s) else SaveRuntime.store?.clear()
        hasSavedGame = s.endingType == null && SaveRuntime.store != null
    }

    /** Keeps the step's state, then hands its events on, their texts rewritten by the AI first, and asks it for options. */
    private fun commit(step: Step, chosenAction: String? = null, outcome: CheckOutcome? = null) {
        // The state is stored and saved before any AI call, so a slow or failing layer never holds
        // it back.
        show(step.state)
        val layer = AiRuntime.layer
        // Without an enabled layer, events are delivered at once with no fallbacks.
        if (layer == null || !layer.enabled) return deliver(step.events)
        aiBusy = true
        val s = step.state
        val context = AiContext.scene(s, pack)
        // All narrations of the step, joined, are what the options are asked about.
        val narration = step.events.filterIsInstance<GameEvent.Narration>().joinToString(" ") { it.text }
        // A step with no narration falls back to the last journal line as the situation.
        val situation = narration.ifEmpty { s.journal.lastOrNull()?.text.orEmpty() }
        scope.launch {
            val fellBack = mutableListOf<GameEvent>()
            // Each event is rewritten in turn, one awaited call after another.
            val events = step.events.mapIndexed { index, event ->
                when (event) {
                    is GameEvent.Narration -> event.copy(text = layer.narrate(context, chosenAction.orEmpty(), outcome?.let(::outcomeWord).orEmpty(), event.text))
                        .also { if (it.text == event.text) fellBack += it }
                    is GameEvent.CompanionSays -> {
                        // Picks the nearest level-up or table draw earlier in the step.
                        val before = reactedTo(step.events, index)
                        // The arbiter text is a level-up phrase, the table draw's own text, or the
                        // situation.
                        val arbiterText = when (before) {
                            is GameEvent.LevelUpApplied -> getString(Res.string.event_levelup_applied, s.party.hero(before.heroId).name, before.newLevel)
                            is GameEvent.TableDrawn -> before.text
                            else -> situation
                        }
                        // Personality is matched by companion name. No match gives an empty
                        // personality.
                        event.copy(text = layer.companionLine(event.name,
                            pack.companions.firstOrNull { it.name == event.name }?.personality.orEmpty(), companionEvent(before), event.text, arbiterText))
                    }
                    is GameEvent.Ended -> layer.chronicle(s.party.hero(s.leaderHeroId).name, pack.crises[s.crisisId]?.title.orEmpty(), event.endingText, s.journal.map { it.text })
                        ?.let { event.copy(chronicle = event.chronicle.copy(story = it)) } ?: event
                    else -> event
                }
            }
            // Options are fetched before aiBusy clears, so the roll result stays pending until
            // they arrive.
            askOptions(layer, s, context, narration, situation)
            aiBusy = false
            (rollScreen as? Screen.RollResult)?.let { rollScreen = it.copy(pending = false) }
            // Delivery comes last, so the log, the voice and the listener see the rewritten texts.
            deliver(events, fellBack)
        }
    }

    /** A step landing on a scene beat asks for its action options; a wave, for each awaited hero's. */
    private suspend fun askOptions(layer: AiLayer, s: SessionState, context: Prompts.SceneContext, narration: String, situation: String) {
        val wave = session.currentWave(s)
        if (wave != null) {
            for (heroId in wave.pendingHeroIds) {
                val key = waveKey(s, heroId)
                // A hero whose key is already cached is not asked again.
                if (key !in waveProposals) waveProposals[key] = layer.proposeWaveOptions(context, situation, session.playableFor(s, heroId))
            }
        } else if (narration.isNotEmpty() && s.endingType == null && session.currentBeat(s).type == BeatType.SCENE) {
            // Scene options are asked for only on a scene beat with fresh narration and no ending.
            sceneOptions = s.currentBeatId to layer.proposeOptions(context, narration, AiContext.candidates(session.currentBeat(s)))
        }
    }

    /** What a companion reacts to: the level or the table draw before its line. */
    private fun reactedTo(events: List<GameEvent>, index: Int): GameEvent? =
        events.take(index).lastOrNull { it is GameEvent.LevelUpApplied || it is GameEvent.TableDrawn }

    /** [before] in a few words. */
    private fun companionEvent(before: GameEvent?): String =
        when (before) {
            is GameEvent.LevelUpApplied -> "un niveau gagné"
            is GameEvent.TableDrawn -> if (before.family == TableFamily.EXPLOITS) "un exploit" else "une catastrophe"
            else -> "une catastrophe"
        }

    private fun outcomeWord(outcome: CheckOutcome): String = when (outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> "exploit"
        CheckOutcome.SUCCESS -> "réussite"
        CheckOutcome.FAILURE -> "échec"
        CheckOutcome.CATASTROPHE -> "catastrophe"
    }

    /** [fellBack] holds the narrations the layer was asked for and handed back unchanged. */
    private fun deliver(events: List<GameEvent>, fellBack: List<GameEvent> = emptyList()) {
        for (event in events) {
            // Only narrations and table draws are spoken.
            val spoken = (event as? GameEvent.Narration)?.text ?: (event as? GameEvent.TableDrawn)?.text
            if (spoken != null && ttsEnabled) speaker.speak(spoken)
            if (event is GameEvent.Ended) {
                chronicle = event.chronicle
                endingText = event.endingText
            }
        }
        // Fallback is decided by equality with the collected narrations, so an unchanged narration
        // is flagged in the log.
        log = log + events.mapNotNull { logLine(it, it in fellBack) }
        // The listener gets every event, even those with no log line.
        onEvents(events)
    }

    private fun logLine(event: GameEvent, fellBack: Boolean): LogLine? = when (event) {
        is GameEvent.Narration -> LogLine.Text(event.text, fellBack)
        is GameEvent.Announcement -> LogLine.Announce(event.heroName, event.stat, event.threshold, event.mode)
        is GameEvent.ActionSkipped -> LogLine.Skipped(event.heroName, event.statusId?.let(::statusLabel))
        is GameEvent.VerbPlayed -> LogLine.VerbLine(event.heroName, event.verbName)
        is GameEvent.DiceRolled -> LogLine.Dice(event.actorName, event.result.kept, event.result.threshold, event.result.outcome)
        is GameEvent.Wounded -> LogLine.Wounded(event.targetName, event.ladder, event.statusId?.let(::statusLabel))
        is GameEvent.StatusApplied -> LogLine.StatusLine(event.targetName, statusLabel(event.statusId), event.displaced?.let(::statusLabel))
        is GameEvent.CompanionSays -> LogLine.Text("${event.name} : ${event.text}")
        is GameEvent.TableDrawn -> LogLine.Text(event.text)
        is GameEvent.LootAwarded -> LogLine.LootItem(event.heroName, event.thingName, event.tieBreak)
        is GameEvent.XpGained -> LogLine.Xp(event.amount, event.total)
        is GameEvent.LevelUpApplied -> LogLine.LevelApplied(state?.party?.heroOrNull(event.heroId)?.name ?: event.heroId, event.newLevel)
        is GameEvent.TitleAwarded -> LogLine.TitleLine(event.name)
        is GameEvent.Down -> LogLine.Downed(event.name)
        is GameEvent.Gauges -> LogLine.Gauges(event.ours, event.required, event.monster, event.monsterSize)
        is GameEvent.SpecialMove -> LogLine.SpecialMove(event.monsterName, event.moveName, event.targetNames)
        is GameEvent.CombatEnded -> LogLine.CombatEnd(event.victory, event.exit)
        is GameEvent.AutoSuccess -> LogLine.Auto(event.heroName)
        is GameEvent.LootShared -> LogLine.Loot(event.heroName, event.gold, event.total)
        is GameEvent.Ended -> LogLine.Text(event.endingText)
        is GameEvent.LevelUpReady, is GameEvent.CombatStarted -> null
    }
}
