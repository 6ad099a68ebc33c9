package com.elriren.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elriren.ai.ChronicleCard
import com.elriren.app.ui.ChipKind
import com.elriren.content.ActionDef
import com.elriren.content.ClassDef
import com.elriren.content.AdvantageHint
import com.elriren.content.SkillDef
import com.elriren.engine.CeremonyChoice
import com.elriren.engine.CeremonyOffer
import com.elriren.engine.CheckOutcome
import com.elriren.engine.Checks
import com.elriren.engine.CompanionRoster
import com.elriren.engine.Companions
import com.elriren.engine.Hero
import com.elriren.engine.Options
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

/**
 * Joins the screens to the engine: holds the session as Compose state, turns each step's events
 * into the journal, the voice and the stage, saves after every step, and lets the AI layer
 * rewrite the narration when one is set.
 */
class GameController(val pack: ContentPack, private val speaker: NarrationSpeaker) {

    /** One seat of the table being created. */
    data class PlayerDraft(val name: String, val classId: String, val freeStat: Stat?)

    private val session = GameSession(pack)
    private val scope = MainScope()
    private var onEvents: (List<GameEvent>) -> Unit = {}
    private var rollScreen: Screen? by mutableStateOf(null)
    private var endingText: String? = null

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

    /** A roll in progress first, then the ending, a pending ceremony, or the scene. */
    val screen: Screen
        get() {
            val s = state ?: return Screen.Creation
            return rollScreen ?: when {
                s.endingType != null -> Screen.Chronicle
                session.pendingCeremonies(s).isNotEmpty() -> Screen.Ceremony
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
        if (!enabled) speaker.stop()
    }

    // --- saves ---

    fun newGame() {
        SaveRuntime.store?.clear()
        hasSavedGame = false
        state = null
        log = emptyList()
        chronicle = null
        ceremony = null
        rollScreen = null
    }

    fun resume() {
        val saved = SaveRuntime.store?.load() ?: return
        log = saved.journal.map { LogLine.Text(it.text) }
        show(saved)
    }

    // --- creation ---

    fun previewStats(classId: String, freeStat: Stat?): Map<Stat, Int> {
        val cls = pack.classes[classId] ?: return emptyMap()
        return buildStats(cls.statRoles, freePoint(cls, freeStat))
    }

    /** A free point left to the class goes to its primary stat, as a companion's does. */
    private fun freePoint(cls: ClassDef, freeStat: Stat?): Map<Stat, Int> = mapOf((freeStat ?: cls.statRoles.primary) to 1)

    fun classHook(classId: String): String? = pack.classes[classId]?.hooks?.firstOrNull()

    fun className(classId: String): String = pack.classes[classId]?.name ?: classId

    /** Builds the heroes, hands the hat to [leaderIndex]; a lone player takes companions along. */
    fun createTable(drafts: List<PlayerDraft>, leaderIndex: Int, companyName: String) {
        val seed = Random.nextLong()
        val heroes = drafts.mapIndexed { index, draft ->
            val cls = pack.classes.getValue(draft.classId)
            CharacterFactory.create("h${index + 1}", draft.name, cls, pack, freePoint(cls, draft.freeStat))
        }
        val step = if (heroes.size == 1) {
            val recruited = Companions.replaceAtTavern(CompanionRoster(), pack.companions.map { it.id }, SplitMixRng(seed))
            val companions = recruited.recruitedIds.map { id ->
                CharacterFactory.createCompanion(pack.companions.first { it.id == id }, pack)
            }
            session.start(heroes.single(), companions, ContentLoader.DEFAULT_CRISIS_ID, seed, companyName)
        } else {
            session.start(heroes, heroes[leaderIndex].id, ContentLoader.DEFAULT_CRISIS_ID, seed, companyName)
        }
        log = emptyList()
        commit(step)
    }

    // --- scene and rolls ---

    fun availableActions(): List<ActionDef> = state?.let(session::availableActions).orEmpty()

    fun chipKind(action: ActionDef): ChipKind {
        val hero = leader() ?: return ChipKind.Plain
        val stat = action.stat ?: return ChipKind.Plain
        return if (Checks.isAutoSuccess(action.simple, action.domainTag, hero.domains)) ChipKind.Auto
        else ChipKind.Roll(hero.stat(stat), stat)
    }

    /** A rolled action shows the roll first; any other acts at once. */
    fun tryAction(actionId: String) {
        val action = availableActions().firstOrNull { it.id == actionId } ?: return
        val hero = leader() ?: return
        val kind = chipKind(action)
        if (kind !is ChipKind.Roll) return confirmRoll(actionId)
        val stat = kind.stat ?: return confirmRoll(actionId)
        val fromStatuses = Statuses.rollMode(hero.statuses, pack.statusCatalog, pack.ladders, stat)
        val advantage = action.advantage == AdvantageHint.ADVANTAGE || hero.pendingAdvantage || fromStatuses == RollMode.ADVANTAGE
        val disadvantage = action.advantage == AdvantageHint.DISADVANTAGE || hero.pendingDisadvantage || fromStatuses == RollMode.DISADVANTAGE
        val mode = when {
            advantage == disadvantage -> RollMode.NORMAL
            advantage -> RollMode.ADVANTAGE
            else -> RollMode.DISADVANTAGE
        }
        rollScreen = Screen.Roll(actionId, stat, kind.threshold, mode)
    }

    fun confirmRoll(actionId: String) {
        val s = state ?: return
        val action = session.availableActions(s).firstOrNull { it.id == actionId } ?: return
        val step = session.act(s, actionId)
        val roll = step.events.filterIsInstance<GameEvent.DiceRolled>().lastOrNull()
        val texts = step.events.filterIsInstance<GameEvent.Narration>().map { it.text }
        // The result waits, pending, until the AI has rewritten the narration.
        rollScreen = roll?.let { Screen.RollResult(it.result, texts, pending = true) }
        commit(step, action.label, roll?.result?.outcome)
        if (!aiBusy) (rollScreen as? Screen.RollResult)?.let { rollScreen = it.copy(pending = false) }
    }

    fun continueAfterRoll() {
        rollScreen = null
    }

    fun playerSkills(): List<SkillDef> = leader()?.skillIds?.mapNotNull { pack.skills[it] }.orEmpty()

    fun statusLabel(statusId: String): String = pack.statuses[statusId]?.name ?: statusId

    fun statusLabels(hero: Hero): List<String> = Statuses.visibleStatusIds(hero.statuses, pack.ladders).map(::statusLabel)

    // --- waves ---

    fun waveCurrentHero(): Hero? {
        val s = state?.takeIf { it.danger != null } ?: return null
        return session.currentWave(s)?.pendingHeroIds?.firstOrNull()?.let { s.party.heroOrNull(it) }
    }

    /** Declarations made, and declarations awaited, in the current wave. */
    fun waveProgress(): Pair<Int, Int> {
        val wave = state?.takeIf { it.danger != null }?.let(session::currentWave) ?: return 0 to 0
        return wave.awaitedHeroIds.size - wave.pendingHeroIds.size to wave.awaitedHeroIds.size
    }

    fun waveOptions(): List<WaveOption> = waveFor(session::playableFor)

    fun waveAllSkills(): List<WaveOption> = waveFor(session::skillsFor)

    private fun waveFor(options: (SessionState, String) -> List<WaveOption>): List<WaveOption> {
        val hero = waveCurrentHero() ?: return emptyList()
        return options(state ?: return emptyList(), hero.id)
    }

    fun waveAnnexes(): List<WaveOption> {
        val s = state ?: return emptyList()
        val hero = waveCurrentHero() ?: return emptyList()
        val spent = session.currentWave(s)?.potionsDrunkBy(hero.id)?.isNotEmpty() == true
        return Options.annexes(canFlee = s.danger != null, hasPotion = hero.potionIds.isNotEmpty() && !spent)
    }

    /** The current hero's potions: id and name. */
    fun wavePotions(): List<Pair<String, String>> =
        waveCurrentHero()?.potionIds?.distinct()?.map { it to (pack.potions[it]?.name ?: it) }.orEmpty()

    fun chooseWaveOption(option: WaveOption) {
        val s = state ?: return
        val hero = waveCurrentHero() ?: return
        val mold = session.resolveMold(s, hero.id, option.moldId) ?: return
        settleWave(session.submit(s, WaveChoice(hero.id, mold, option.stat)).state)
    }

    fun drinkWavePotion(potionId: String) {
        val s = state ?: return
        val hero = waveCurrentHero() ?: return
        show(session.drinkPotion(s, hero.id, potionId).state)
    }

    /** The hat closes the wave, which then resolves. */
    fun closeWave() {
        val s = state?.takeIf { it.danger != null } ?: return
        val closed = session.forceCloseWave(s, s.leaderHeroId).state
        if (closed.wave?.isClosed == true) commit(session.resolveWave(closed)) else show(closed)
    }

    /** A wave whose declarations are all in resolves at once. */
    private fun settleWave(next: SessionState) {
        if (next.danger != null && next.wave?.isComplete == true) commit(session.resolveWave(next)) else show(next)
    }

    fun sceneGauges(): SceneGauges? =
        state?.danger?.let { SceneGauges(it.ourGauge, it.requiredSuccesses, it.monsterGauge, it.monsterGaugeSize) }

    fun sceneMenace(): Int = state?.danger?.menace ?: 0

    fun sceneMonsterName(): String? = state?.let(session::currentMonster)?.displayForm

    // --- ceremony ---

    fun ceremonyChoice(choice: CeremonyChoice) {
        val s = state ?: return
        val heroId = session.pendingCeremonies(s).firstOrNull() ?: return
        commit(session.applyCeremony(s, heroId, choice))
    }

    /** An offer with nothing in it still grants the level. */
    fun dismissEmptyCeremony() {
        val s = state ?: return
        val hero = session.pendingCeremonies(s).firstOrNull()?.let(s.party::hero) ?: return
        val raised = hero.copy(level = minOf(hero.level + 1, s.party.progress.level))
        commit(Step(s.copy(party = s.party.withHero(raised), ceremonyOffers = s.ceremonyOffers - hero.id), emptyList()))
    }

    fun skillName(skillId: String): String = pack.skills[skillId]?.name ?: skillId

    fun skillEffectLabel(skillId: String): String = pack.skills[skillId]?.effectLabel.orEmpty()

    // --- hosting ---

    /** The heroes a phone may take: all but the one holding the hat. */
    fun assignableHeroIds(): List<String> {
        val s = state ?: return emptyList()
        return s.party.heroes.map { it.id }.filter { it != s.leaderHeroId }
    }

    fun seatViewFor(heroId: String): SeatView? {
        val s = state?.let(session::ensureWave) ?: return null
        return Host.viewFor(session, pack, s, heroId, session.playableFor(s, heroId))
    }

    fun applyRemote(heroId: String, message: SeatMessage): HostMessage {
        val s = state ?: return HostMessage.Received(message.clientSeq, false, com.elriren.network.RefusalReason.WAVE_CLOSED)
        val applied = Host.apply(session, s, heroId, message)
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
        ceremony = heroId?.let { id -> session.ceremonyOffer(s, id).also { s = it.first }.second }
        state = s
        if (s.endingType == null) SaveRuntime.store?.save(s) else SaveRuntime.store?.clear()
        hasSavedGame = s.endingType == null && SaveRuntime.store != null
    }

    /** Keeps the step's state, then hands its events on, their narration rewritten by the AI first. */
    private fun commit(step: Step, chosenAction: String? = null, outcome: CheckOutcome? = null) {
        show(step.state)
        val layer = AiRuntime.layer
        if (layer == null || !layer.enabled || step.events.none { it is GameEvent.Narration }) {
            return deliver(step.events)
        }
        aiBusy = true
        val context = AiContext.scene(step.state, pack)
        scope.launch {
            val events = step.events.map { event ->
                if (event !is GameEvent.Narration) event
                else event.copy(text = layer.narrate(context, chosenAction.orEmpty(), outcome?.let(::outcomeWord).orEmpty(), event.text))
            }
            aiBusy = false
            (rollScreen as? Screen.RollResult)?.let { rollScreen = it.copy(pending = false) }
            deliver(events)
        }
    }

    private fun outcomeWord(outcome: CheckOutcome): String = when (outcome) {
        CheckOutcome.CRITICAL_EXPLOIT -> "exploit"
        CheckOutcome.SUCCESS -> "réussite"
        CheckOutcome.FAILURE -> "échec"
        CheckOutcome.CATASTROPHE -> "catastrophe"
    }

    private fun deliver(events: List<GameEvent>) {
        for (event in events) {
            if (event is GameEvent.Narration && ttsEnabled) speaker.speak(event.text)
            if (event is GameEvent.Ended) {
                chronicle = event.chronicle
                endingText = event.endingText
            }
        }
        log = log + events.mapNotNull(::logLine)
        onEvents(events)
    }

    private fun logLine(event: GameEvent): LogLine? = when (event) {
        is GameEvent.Narration -> LogLine.Text(event.text)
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
