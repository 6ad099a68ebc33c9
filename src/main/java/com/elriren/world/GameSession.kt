/*
 * Runs a crisis session as a step-by-step state machine: the entry points take an immutable
 * SessionState and return a new one, mostly wrapped in a Step with the GameEvent list gathered
 * along the way. Randomness is rebuilt from rngState at each public call, threaded through the
 * private helpers, and its final position written back, so the same seed and the same choices
 * replay the same session. Out of combat, act resolves one beat action and moves through
 * enterBeat, which may open a Danger Scene or end the session. In combat, callers fill a wave
 * through submit, drinkPotion or forceCloseWave, then resolveWave drinks potions, resolves
 * declarations in plan order, fires the monster's special move, and either closes the scene or
 * opens the next wave. Between steps, ceremonyOffer followed by applyCeremony raises heroes whose
 * level lags the company's, and the content pack supplies every definition read along the way.
 */
package com.elriren.world

import com.elriren.ai.ChronicleEntry
import com.elriren.ai.ChronicleRequest
import com.elriren.ai.ScenePacket
import com.elriren.ai.TableDressRequest
import com.elriren.ai.TemplateChronicler
import com.elriren.ai.TemplateSceneNarrator
import com.elriren.ai.TemplateTableDresser
import com.elriren.content.ActionDef
import com.elriren.content.ActionOutcome
import com.elriren.content.AdvantageHint
import com.elriren.content.BeatDef
import com.elriren.content.BeatType
import com.elriren.content.CombatTransition
import com.elriren.content.CrisisDef
import com.elriren.content.ItemDef
import com.elriren.content.MonsterDef
import com.elriren.content.TableEntry
import com.elriren.content.TableFamily
import com.elriren.engine.Ceremony
import com.elriren.engine.CeremonyChoice
import com.elriren.engine.CeremonyOffer
import com.elriren.engine.CeremonyXpSource
import com.elriren.engine.CheckOutcome
import com.elriren.engine.CheckResult
import com.elriren.engine.Checks
import com.elriren.engine.isSuccess
import com.elriren.engine.Companions
import com.elriren.engine.Consequence
import com.elriren.engine.CrushingCondition
import com.elriren.engine.DangerScene
import com.elriren.engine.DangerSceneState
import com.elriren.engine.Dispatch
import com.elriren.engine.DispatchCandidate
import com.elriren.engine.DispatchItemOffer
import com.elriren.engine.DispatchTieBreak
import com.elriren.engine.Effect
import com.elriren.engine.EffectTarget
import com.elriren.engine.EffectType
import com.elriren.engine.EngineMold
import com.elriren.engine.Frequency
import com.elriren.engine.Hands
import com.elriren.engine.Hero
import com.elriren.engine.Ladder
import com.elriren.engine.Leadership
import com.elriren.engine.Loot
import com.elriren.engine.LootDrop
import com.elriren.engine.MoldContext
import com.elriren.engine.MoldOffer
import com.elriren.engine.MoldRef
import com.elriren.engine.Molds
import com.elriren.engine.NamedMoldOffer
import com.elriren.engine.OptionSource
import com.elriren.engine.Options
import com.elriren.engine.Party
import com.elriren.engine.PotionBag
import com.elriren.engine.Potions
import com.elriren.engine.Rng
import com.elriren.engine.RollMode
import com.elriren.engine.SceneExit
import com.elriren.engine.SkillOffer
import com.elriren.engine.Skills
import com.elriren.engine.SplitMixRng
import com.elriren.engine.Stat
import com.elriren.engine.StatusPile
import com.elriren.engine.StatusPrimitive
import com.elriren.engine.Statuses
import com.elriren.engine.Telemetry
import com.elriren.engine.Tunables
import com.elriren.engine.UniversalMold
import com.elriren.engine.Wave
import com.elriren.engine.WaveChoice
import com.elriren.engine.WaveClosure
import com.elriren.engine.WaveOption
import com.elriren.engine.WaveState
import com.elriren.engine.WaveSubmission
import com.elriren.narrate.FrenchText

/**
 * L'arbitre de la séance : applique les règles du moteur (pur) et dresse le texte des
 * gabarits de la crise. Tout le hasard passe par un [Rng] — même graine + mêmes choix
 * ⇒ même séance.
 */
class GameSession(
    private val pack: ContentPack,
) {
    /**
     * The three template helpers are built once per session object: narrator dresses beat, outcome
     * and effect text through dress, dresser dresses table entries, and chronicler writes the
     * ending chronicle in endSession.
     */
    private val narrator = TemplateSceneNarrator()
    private val dresser = TemplateTableDresser()
    private val chronicler = TemplateChronicler()

    /**
     * getValue throws NoSuchElementException when crisisId is absent from the pack, so every
     * helper that reads the crisis assumes the state was opened by start with a valid id.
     */
    private fun crisis(state: SessionState): CrisisDef =
        pack.crises.getValue(state.crisisId)

    /**
     * first throws NoSuchElementException when the current beat id is not one of the crisis beats;
     * many helpers, including dress-related lookups and weakness narration, depend on this lookup
     * succeeding.
     */
    fun currentBeat(state: SessionState): BeatDef =
        crisis(state).beats.first { it.id == state.currentBeatId }

    /** Les actions proposées au joueur pour la beat courante. */
    fun availableActions(state: SessionState): List<ActionDef> =
        currentBeat(state).actions

    /** Le monstre de la Scène de Danger éventuelle (null hors combat). */
    fun currentMonster(state: SessionState): MonsterDef? =
        state.danger?.let { pack.monsters[it.monsterId] }

    // -----------------------------------------------------------------
    // Options jouables
    // -----------------------------------------------------------------

    /** Les jetons de l'état de jeu qui valident une étiquette `requires`. */
    fun moldContext(state: SessionState, heroId: String): Set<String> {
        // These tokens are checked against a mold's requires label; the set is empty when no
        // monster resolves and the hero has no active companion.
        val tags = mutableSetOf<String>()
        // Both tokens hinge on the monster actually resolving from the pack, not just on danger
        // being non-null, so a scene whose monster id is missing from the pack yields neither tag.
        if (currentMonster(state) != null) {
            tags += "enemy"
            tags += "target"
        }
        // Any other hero still in the scene counts; heroId itself is excluded even when it is not
        // in the party, so an unknown id still sees the others as allies.
        if (state.party.heroes.any { it.id != heroId && !it.isOutOfScene(pack.statusCatalog, pack.ladders) }) {
            tags += "ally"
        }
        return tags
    }

    /** L'équipement d'un héros (compétences + verbes des objets tenus), aplati en [NamedMoldOffer]. */
    fun namedOffers(hero: Hero): List<NamedMoldOffer> {
        // Skill ids missing from the pack are dropped silently; the last argument carries whether
        // the skill is still usable, as judged by Skills.canUse against the hero's usage record.
        val skills = hero.skillIds.mapNotNull { id ->
            val def = pack.skills[id] ?: return@mapNotNull null
            NamedMoldOffer(
                def.id, def.name, def.stat, def.effectLabel,
                OptionSource.SKILL, def.requires,
                Skills.canUse(hero.skillUsage, def.id, pack.skillCatalog, hero.skillIds),
            )
        }
        // Only held items whose definition carries a verb contribute; a verb offer has no effect
        // label and no requires list, so requirements are never checked for it here.
        val verbs = hero.hands.held.mapNotNull { itemId ->
            val verb = pack.items[itemId]?.verb ?: return@mapNotNull null
            NamedMoldOffer(verb.id, verb.name, verb.stat, null, OptionSource.ITEM_VERB)
        }
        return skills + verbs
    }

    /** Les options jouables d'un héros dans cet état : molds universels et équipement nommé. */
    fun playableFor(state: SessionState, heroId: String): List<WaveOption> {
        // An unknown hero id gives no options rather than an error, unlike most other entry
        // points, which resolve heroes with party.hero.
        val hero = state.party.heroOrNull(heroId) ?: return emptyList()
        // The universal molds are rebuilt from the pack on each call and carry their own requires,
        // danger flag and class restriction into Options.playable.
        val universal = pack.molds.values
            .map { MoldOffer(it.id, it.name, it.stats, it.requires, it.inDanger, it.disadvantageUnlessClass) }
        return Options.playable(universal, namedOffers(hero), hero.stats, hero.classId,
            moldContext(state, heroId), state.danger != null)
    }

    /** Les options nommées d'un héros jouables dans cet état, sans les molds universels. */
    fun skillsFor(state: SessionState, heroId: String): List<WaveOption> {
        // Same filtering as playableFor, with an empty universal list, so only the hero's skills
        // and held item verbs can come back.
        val hero = state.party.heroOrNull(heroId) ?: return emptyList()
        return Options.playable(
            emptyList(),
            namedOffers(hero),
            hero.stats,
            hero.classId,
            moldContext(state, heroId),
            state.danger != null,
        )
    }

    // -----------------------------------------------------------------
    // Ouverture de la séance
    // -----------------------------------------------------------------

    /**
     * Ouvre une crise avec la compagnie complète ; [leaderId] porte le Chapeau. `seed`
     * détermine tous les hasards : même seed + mêmes choix ⇒ même séance.
     */
    fun start(
        heroes: List<Hero>,
        leaderId: String,
        crisisId: String,
        seed: Long,
        companyName: String = "",
    ): Step {
        // Three preconditions, each throwing IllegalArgumentException: at least one hero, no two
        // heroes sharing an id, and the leader present among them.
        require(heroes.isNotEmpty()) { "une compagnie sans héros ne part pas en crise" }
        require(heroes.map { it.id }.distinct().size == heroes.size) { "deux héros de même identifiant : ${heroes.map { it.id }}" }
        require(heroes.any { it.id == leaderId }) { "le Chapeau est donné à $leaderId, qui n'est pas de la compagnie" }

        // Throws NoSuchElementException for an unknown crisis before any state is built.
        val crisisDef = pack.crises.getValue(crisisId)
        // This generator carries every draw made during start; its final position becomes rngState
        // of the returned state, so the zero written just below never reaches the caller.
        val rng = SplitMixRng(seed)
        val events = mutableListOf<GameEvent>()

        // Party trims the company name; an empty default name stays empty.
        var state = SessionState(
            party = Party(heroes, companyName.trim(), leaderId = leaderId),
            crisisId = crisisId,
            currentBeatId = crisisDef.startBeat,
            rngState = 0L,
        )

        // Complication de départ : tirée dans la table de la quête.
        var prologue: String? = null
        // drawFrom returns null when the quest's complication table is missing or has no entries;
        // in that case no complication id is stored and no prologue is produced.
        drawFrom(crisisDef.quest.complicationTable, state, rng)?.let { (entry, s) ->
            state = s.copy(complicationEntryId = entry.id)
            // Dressed before the start beat is entered, with values taken from the start beat
            // because currentBeatId already points at it.
            prologue = dresser.dress(TableDressRequest(entry.text, values(state)))
        }

        // Entrée dans la beat initiale (narration, éventuel déclenchement de combat).
        state = state.enterBeat(crisisDef.startBeat, rng, events)

        // The complication event and journal entry are added after enterBeat's events, so the
        // opening narration comes first in the event list; the journal entry is filed under the
        // beat current after entering.
        prologue?.let { text ->
            events.add(GameEvent.TableDrawn(crisisDef.quest.complicationTable, text))
            state = state.copy(journal = state.journal + ChronicleEntry(state.currentBeatId, text, listOf("complication")))
        }

        // Writing rng.state back is what lets the next call resume the same random sequence.
        return Step(state.copy(rngState = rng.state), events)
    }

    /** Ouvre une séance où le héros joueur porte le Chapeau, suivi de ses compagnons. */
    fun start(
        playerHero: Hero,
        companions: List<Hero>,
        crisisId: String,
        seed: Long,
        companyName: String = "",
    ): Step = start(
        heroes = listOf(playerHero) + companions,
        leaderId = playerHero.id,
        crisisId = crisisId,
        seed = seed,
        companyName = companyName,
    )

    // -----------------------------------------------------------------
    // Action simple hors combat
    // -----------------------------------------------------------------

    /** `actionId` doit faire partie de `availableActions(state)`. `override` force une autre caractéristique. */
    fun act(
        state: SessionState,
        actionId: String,
        override: ActionOverride? = null,
    ): Step {
        // The public variant seeds a generator from the saved state and stores its position
        // afterwards, so consecutive calls continue one sequence instead of repeating draws.
        val rng = SplitMixRng(state.rngState)
        return act(state, actionId, rng, override).let { it.copy(state = it.state.copy(rngState = rng.state)) }
    }

    /** Variante au `rng` injecté : une même suite de coups rejoue à l'identique. */
    internal fun act(
        state: SessionState,
        actionId: String,
        rng: Rng,
        override: ActionOverride? = null,
    ): Step {
        // Both checks throw IllegalStateException: nothing may be acted on after an ending, and
        // combat must go through the wave calls instead.
        check(state.endingType == null) { "La séance est terminée" }
        check(state.danger == null) { "Une Scène de Danger est ouverte : passer par la vague" }

        val beat = currentBeat(state)
        // Throws NoSuchElementException if actionId is not among the current beat's actions.
        val action = beat.actions.first { it.id == actionId }
        val events = mutableListOf<GameEvent>()
        var s = state

        // Simple actions are always rolled by the leader, whatever hero the caller has in mind.
        var hero = s.party.hero(s.leaderHeroId)
        // The override only replaces an existing stat; when the action has no stat, stat stays
        // null and no roll happens even with an override.
        val stat = action.stat?.let { override?.stat ?: it }
        // Four paths choose the outcome: no stat gives success without a roll or journal entry, a
        // matching domain gives automatic success, otherwise the roll decides.
        val outcome: ActionOutcome = when {
            stat == null -> action.success
            // Le domaine du héros réussit d'office une action simple.
            stat == action.stat &&
                Checks.isAutoSuccess(action.simple, action.domainTag, hero.domains) -> {
                // Auto-success is only considered when the stat was not overridden, since stat
                // must equal action.stat.
                events.add(GameEvent.AutoSuccess(hero.name, action.domainTag!!))
                action.success.also {
                    s = s.journal(beat.id, it.narration, "success")
                }
            }
            else -> {
                // L'avantage en attente compte pour ce jet, puis se consomme.
                val conditionAdv = action.advantage == AdvantageHint.ADVANTAGE || hero.pendingAdvantage
                // Disadvantage combines the action's own hint with any disadvantage left pending
                // on the leader, for example by an alert table entry.
                val conditionDis = action.advantage == AdvantageHint.DISADVANTAGE || hero.pendingDisadvantage
                val withBoth = hero.pendingAdvantage || hero.pendingDisadvantage
                // The pending flags are cleared before the roll so they are spent exactly once;
                // their values are already captured in the two booleans above.
                if (withBoth) {
                    hero = hero.copy(pendingAdvantage = false, pendingDisadvantage = false)
                    s = s.copy(party = s.party.withHero(hero))
                }
                // roll also folds in the advantage or disadvantage the hero's statuses impose for
                // this stat, and emits the announcement and dice events.
                val roll = s.roll(hero.id, stat, conditionAdv, conditionDis, events, rng)
                when (roll.outcome) {
                    // An exploit banks ceremony XP, records telemetry, draws and applies an
                    // exploit table entry and lets a companion react; the success narration is not
                    // journaled on this path, only the drawn entry is.
                    CheckOutcome.CRITICAL_EXPLOIT -> {
                        s = s.bankXp(CeremonyXpSource.Exploit)
                        s = s.recordTelemetry("exploit")
                        s = s.drawAndDress(TableFamily.EXPLOITS, rng, events, "exploit")
                        s = s.comment("on_exploit", events)
                        action.success
                    }
                    // A catastrophe falls back to the success outcome when the action defines no
                    // failure, so its goto and XP still apply after the catastrophe draw.
                    CheckOutcome.CATASTROPHE -> {
                        s = s.recordTelemetry("catastrophe")
                        s = s.drawAndDress(TableFamily.TEST_CATASTROPHES, rng, events, "catastrophe")
                        s = s.comment("on_catastrophe", events)
                        action.failure ?: action.success
                    }
                    // Plain success and failure journal the outcome narration with a tag naming
                    // which one happened; failure also falls back to success when undefined.
                    CheckOutcome.SUCCESS -> action.success.also {
                        s = s.journal(beat.id, it.narration, "success")
                    }
                    CheckOutcome.FAILURE -> (action.failure ?: action.success).also {
                        s = s.journal(beat.id, it.narration, "failure")
                    }
                }
            }
        }

        // The outcome narration is always emitted, dressed with the state after the roll and any
        // table draw.
        events.add(GameEvent.Narration(dress(outcome.narration, s), beat.locationId))

        // --- récompense : XP partagée banquée ---
        s = s.bankRawXp(outcome.xp, events)
        // Titles are checked after this action's telemetry has been recorded, so an exploit or
        // catastrophe can earn a title at once.
        s = s.awardTitles(events)

        // The next beat is entered with the same generator and event list, so its narration and
        // any combat opening follow this action's events.
        return Step(s.enterBeat(outcome.goto, rng, events), events)
    }

    // -----------------------------------------------------------------
    // À la vague (combat)
    // -----------------------------------------------------------------

    /** La vague en cours, ouverte au besoin. */
    fun currentWave(state: SessionState): WaveState? = ensureWave(state).wave

    /** Ouvre la vague si une Scène de Danger est en cours et qu'aucune vague n'est ouverte. Idempotent. */
    fun ensureWave(state: SessionState): SessionState {
        // Nothing changes outside a Danger Scene or when a wave is already open, which makes
        // repeated calls harmless.
        if (state.danger == null || state.wave != null) return state
        // The new wave lists every hero, marks those already out of the scene, and reuses the
        // session's wave index.
        return state.copy(
            wave = Wave.open(
                state.party.heroes.map { it.id },
                outOfSceneHeroIds(state),
                state.waveIndex,
            ),
        )
    }

    /**
     * L'étiquette jouée par un héros : la fuite du moteur, ou ce que [Molds.resolve] trouve
     * dans son contexte ; null si le héros est inconnu.
     */
    fun resolveMold(state: SessionState, heroId: String, moldId: String): MoldRef? {
        // Flee is matched before the hero lookup, so it resolves even for a hero id that is not in
        // the party.
        if (moldId == EngineMold.FLEE.jsonId) return MoldRef.Engine(EngineMold.FLEE)
        // Unknown heroes get null; known ones have the mold resolved against the context built
        // from their hands and skills.
        val hero = state.party.heroOrNull(heroId) ?: return null
        return Molds.resolve(moldId, moldContext(hero))
    }

    /** Le contexte de molds de [hero], tiré de ses mains et de ses compétences. */
    fun moldContext(hero: Hero): MoldContext =
        Hands.moldContext(hero.hands, pack.itemCatalog, hero.skillIds)

    /** Dépose une déclaration sur la vague (ouverte au besoin). */
    fun submit(state: SessionState, choice: WaveChoice): WaveDeposit {
        // The returned state keeps a wave opened by ensureWave even when the submission itself is
        // refused.
        val open = ensureWave(state)
        // With no Danger Scene no wave can be opened, and the call answers REFUSED_WAVE_CLOSED
        // with the state unchanged.
        val wave = open.wave ?: return WaveDeposit(open, WaveSubmission.Outcome.REFUSED_WAVE_CLOSED)
        // Wave.submit decides whether the declaration is accepted; its outcome is passed back to
        // the caller untouched.
        val submission = Wave.submit(wave, choice)
        return WaveDeposit(open.copy(wave = submission.state), submission.outcome)
    }

    /** Déclare une potion bue sur la vague (ouverte au besoin). */
    fun drinkPotion(state: SessionState, heroId: String, potionId: String): WaveDeposit {
        // Same opening and refusal path as submit; the potion is only declared here and is drunk
        // later, when resolveWave runs the plan's potion sips.
        val open = ensureWave(state)
        val wave = open.wave ?: return WaveDeposit(open, WaveSubmission.Outcome.REFUSED_WAVE_CLOSED)
        val submission = Wave.drinkPotion(wave, heroId, potionId)
        return WaveDeposit(open.copy(wave = submission.state), submission.outcome)
    }

    /** Ferme la vague de force, au nom de `closerHeroId`. */
    fun forceCloseWave(state: SessionState, closerHeroId: String): WaveForceClose {
        // Outside a Danger Scene this answers REFUSED_ALREADY_CLOSED; otherwise Wave.forceClose
        // receives the party leader so it can judge the closer.
        val open = ensureWave(state)
        val wave = open.wave ?: return WaveForceClose(open, WaveClosure.Outcome.REFUSED_ALREADY_CLOSED)
        val closure = Wave.forceClose(wave, closerHeroId, open.party.leaderId)
        return WaveForceClose(open.copy(wave = closure.state), closure.outcome)
    }

    /**
     * Résout la vague courante, qui doit être fermée : potions, déclarations, coup spécial du
     * monstre, puis sortie de Scène ou vague suivante. `spareOnVictory` : épargner le vaincu.
     */
    fun resolveWave(state: SessionState, spareOnVictory: Boolean = false): Step {
        // Same generator round trip as act: seeded from rngState, then its position stored in the
        // returned state.
        val rng = SplitMixRng(state.rngState)
        return resolveWave(state, rng, spareOnVictory).let {
            it.copy(state = it.state.copy(rngState = rng.state))
        }
    }

    /** Résout la vague au `rng` injecté. */
    internal fun resolveWave(state: SessionState, rng: Rng, spareOnVictory: Boolean = false): Step {
        // Throws IllegalStateException after an ending or outside a Danger Scene.
        check(state.endingType == null) { "La séance est terminée" }
        check(state.danger != null) { "Aucune Scène de Danger ouverte" }
        val open = ensureWave(state)
        // A wave whose declarations are all in gets closed here; otherwise the require below
        // throws IllegalArgumentException naming the heroes still awaited.
        val closed = Wave.closeIfComplete(checkNotNull(open.wave))
        require(closed.isClosed) { "la vague ${closed.index} attend encore ${closed.pendingHeroIds}: la fermer d'abord" }

        // The plan fixes both the potion sips and the order in which declarations resolve.
        val plan = Wave.plan(closed)
        val events = mutableListOf<GameEvent>()
        var s = open.copy(wave = closed)

        // Les potions se boivent avant les déclarations, dans l'ordre du plan.
        val drunk = mutableMapOf<String, Int>()
        // The per-hero counter tells each sip how many potions that hero has already drunk this
        // wave: a hero's first sip gets 0, the second 1.
        for (sip in plan.potionSips) {
            s = s.pour(sip.heroId, sip.potionId, drunk[sip.heroId] ?: 0, rng, events)
            drunk[sip.heroId] = (drunk[sip.heroId] ?: 0) + 1
        }

        // Les déclarations, dans l'ordre fixé par le plan.
        var rout = false
        // Set when a drawn catastrophe entry ends the scene; it stops the loop, skips end-of-wave
        // credits and the special move, and forces an ACCIDENT exit unless a forced exit comes
        // first.
        var accidentEnded = false
        // Declarations run one after another on the evolving state, so an earlier success or wound
        // is visible to later ones.
        for (choice in plan.ordered) {
            // Once the scene is gone, or a drawn entry has ended it, the remaining declarations of
            // the plan are not resolved at all.
            if (s.danger == null || accidentEnded) break // la Scène s'est close en cours de vague
            // resolveChoice returns the new state plus whether a flight was declared and whether
            // the scene was ended by a drawn entry.
            val outcome = resolveChoice(s, choice, rng, events)
            s = outcome.state
            // A single flee declaration is enough to request a rout; it is only acted on in
            // sceneExit if no earlier exit applies.
            rout = rout || outcome.routRequested
            accidentEnded = accidentEnded || outcome.endsScene
        }

        // The end-of-wave credits only apply to a scene that still stands and was not ended by a
        // drawn entry.
        val closeableScene = s.danger.takeUnless { accidentEnded }
        s = if (closeableScene != null) {
            var closedScene = closeableScene
            // Une vague jouée sans aucun jet est créditée comme telle.
            if (plan.withoutAnyRoll) closedScene = DangerScene.creditWaveWithoutRoll(closedScene)
            // Une aggravation différée portée par le monstre se crédite en fin de vague.
            if (Statuses.hasDelayedAggravation(s.monsterStatuses, pack.statusCatalog, pack.ladders)) {
                // A delayed aggravation carried by the monster is credited to the scene once per
                // wave, judged from the monster's statuses after all declarations.
                closedScene = DangerScene.creditDelayedAggravation(closedScene)
            }
            // The credited scene replaces the one left by the declarations.
            s.copy(danger = closedScene)
        } else {
            s
        }

        // Le monstre joue son coup spécial si la Scène tient encore, puis les jauges s'annoncent.
        if (!accidentEnded) s = s.fireSpecialMove(rng, events)
        // Gauges are announced only while a scene remains, after the special move has changed
        // them.
        s.danger?.let { scene ->
            events.add(GameEvent.Gauges(scene.ourGauge, scene.requiredSuccesses, scene.monsterGauge, scene.monsterGaugeSize))
        }

        // Sortie de Scène si elle s'impose ; sinon, vague suivante.
        val exit = s.danger?.let { scene -> s.sceneExit(scene, rout, accidentEnded) }
        // An exit closes the scene and moves to the beat's victory or defeat transition; otherwise
        // the next wave opens.
        s = if (exit != null) {
            s.closeDangerScene(exit, spareOnVictory, rng, events)
        } else {
            // The next wave is built from the closed one, with the out-of-scene set recomputed
            // after this wave's wounds.
            val nextWave = Wave.next(closed, outOfSceneHeroIds(s))
            s.copy(waveIndex = nextWave.index, wave = nextWave)
        }

        // The returned state keeps the generator's place only through the public wrapper, which
        // copies rng.state into it.
        return Step(s, events)
    }

    // -----------------------------------------------------------------
    // Cérémonie — passage de niveau
    // -----------------------------------------------------------------

    /** Les héros dont le niveau est en retard sur celui de la compagnie. */
    fun pendingCeremonies(state: SessionState): List<String> =
        state.party.heroes
            .filter { it.level < state.party.progress.level }
            .map { it.id }

    /** Tire l'offre de cérémonie d'un héros une seule fois, et la mémorise jusqu'au choix. */
    fun ceremonyOffer(state: SessionState, heroId: String): Pair<SessionState, CeremonyOffer> {
        // A generator is needed only when no offer is cached; with a cached offer the generator is
        // unused and rngState is written back unchanged.
        val rng = SplitMixRng(state.rngState)
        val hero = state.party.hero(heroId)
        // The first draw is memorised per hero, so asking again before the choice returns the same
        // skills instead of a new roll.
        val drawn = state.ceremonyOffers[heroId]
            ?: Skills.levelUpOffer(state.party.progress.level, poolsFor(hero), hero.skillIds, hero.skillRefusals, rng)
        // The cached offer goes into the returned state; callers must keep this state for the memo
        // to hold.
        val next = state.copy(rngState = rng.state, ceremonyOffers = state.ceremonyOffers + (heroId to drawn))
        // The presented offer is recomputed on each call from the hero's current skills, stats and
        // stat points spent in this arc.
        val offer = Ceremony.offer(
            drawn.drawnSkillIds,
            hero.skillIds,
            hero.stats,
            hero.statPointsSpentInArc,
            drawn.circumstanceSkillIds,
        )
        // The caller gets the state holding the memorised draw together with the offer to show.
        return next to offer
    }

    /** Applique le choix de cérémonie : stats, compétences, refus mémorisés, un niveau gagné. */
    fun applyCeremony(state: SessionState, heroId: String, choice: CeremonyChoice): Step {
        val events = mutableListOf<GameEvent>()
        // party.hero is used directly here, so the hero id must belong to the party.
        val hero = state.party.hero(heroId)
        // Ceremony.choose applies the choice to stats, skills and stat points; the results are
        // copied onto the hero below.
        val outcome = Ceremony.choose(
            choice,
            hero.stats,
            hero.skillIds,
            hero.statPointsSpentInArc,
        )
        // Les compétences offertes mais non choisies sont mémorisées comme refusées.
        val offer = state.ceremonyOffers[heroId] ?: SkillOffer()
        // Null for any choice other than learning a skill; this is the value recordRefusals
        // receives as the chosen skill.
        val chosenSkill = (choice as? CeremonyChoice.LearnSkill)?.skillId
        // A hero gains one level but never passes the company: at level 2 with the company at 4
        // the hero reaches 3, while a hero already at 4 stays at 4.
        val newLevel = minOf(hero.level + 1, state.party.progress.level)
        // Domains are recomputed from the new skill list, which is what later decides automatic
        // successes in act.
        val updatedHero = hero.copy(
            stats = outcome.stats,
            level = newLevel,
            statPointsSpentInArc = outcome.statPointsSpentInArc,
            skillIds = outcome.skillIds,
            skillRefusals = Skills.recordRefusals(hero.skillRefusals, offer, chosenSkill),
            domains = Skills.heldDomains(outcome.skillIds, pack.skillCatalog),
        )
        // Removing the memorised offer makes the next ceremony for this hero draw afresh.
        var s = state.copy(
            party = state.party.withHero(updatedHero),
            ceremonyOffers = state.ceremonyOffers - heroId,
        )
        // The level-up event is followed by a companion reaction, if any companion in the party
        // has an on_levelup line.
        events.add(GameEvent.LevelUpApplied(heroId, updatedHero.level))
        s = s.comment("on_levelup", events)
        return Step(s, events)
    }

    // --- résolution d'une déclaration de la vague ---

    private data class ChoiceOutcome(
        val state: SessionState,
        /** Une fuite a été déclarée. */
        val routRequested: Boolean = false,
        /** Une entrée de catastrophe a clos la Scène en cours de vague. */
        val endsScene: Boolean = false,
    )

    /** Résout une déclaration : statut qui fait perdre le tour, geste du moteur, mold universel, compétence ou verbe d'objet. */
    private fun resolveChoice(
        state: SessionState,
        choice: WaveChoice,
        rng: Rng,
        events: MutableList<GameEvent>,
    ): ChoiceOutcome {
        /**
         * The hero is looked up before the switch, so its snapshot is the one used for skill usage
         * and verb charges below.
         */
        var s = state
        val choiceHero = s.party.hero(choice.heroId)

        // Un statut SKIP_NEXT fait perdre la déclaration, puis se retire.
        val skipStatuses = statusesWith(choiceHero.statuses, StatusPrimitive.SKIP_NEXT)
        /**
         * A hero carrying any status whose primitive is SKIP_NEXT loses the whole declaration,
         * whatever mold was chosen.
         */
        if (skipStatuses.isNotEmpty()) {
            // The event names only the first skipping status, even when several are present.
            events.add(GameEvent.ActionSkipped(choiceHero.name, skipStatuses.first()))
            // Every SKIP_NEXT status is removed at once, so the hero plays normally in the next
            // wave.
            val pile = skipStatuses.fold(choiceHero.statuses) { acc, statusId -> Statuses.remove(acc, statusId) }
            s = s.copy(party = s.party.withHero(choiceHero.copy(statuses = pile)))
            // Returning here means no skill or verb charge is spent and no roll is made.
            return ChoiceOutcome(s)
        }

        /**
         * The mold kind decides the path: engine gestures and WAIT roll nothing, HELP marks an
         * ally, and the other molds go through attempt.
         */
        return when (val mold = choice.mold) {
            is MoldRef.Engine -> when (mold.mold) {
                // Fleeing only raises the rout request; the scene decides later whether it
                // actually ends in a rout.
                EngineMold.FLEE -> ChoiceOutcome(s, routRequested = true)
                // La potion a déjà été bue avant les déclarations.
                EngineMold.POTION -> ChoiceOutcome(s)
            }
            is MoldRef.Universal -> when (mold.mold) {
                UniversalMold.WAIT -> ChoiceOutcome(s)
                // HELP makes no roll; it only sets pendingAdvantage on the designated ally, which
                // the ally's next roll consumes.
                UniversalMold.HELP -> {
                    // L'aide donne l'avantage au prochain jet de l'allié désigné.
                    val helpedId = choice.targetId
                    // A missing or unknown target leaves the state unchanged, yet the helper's
                    // declaration is still spent.
                    if (helpedId != null && s.party.heroOrNull(helpedId) != null) {
                        val helped = s.party.hero(helpedId)
                        s = s.copy(party = s.party.withHero(helped.copy(pendingAdvantage = true)))
                    }
                    ChoiceOutcome(s)
                }
                else -> s.attempt(choice, mold, rng, events)
            }
            is MoldRef.Skill -> {
                // The skill definition is looked up separately from its usage, so a skill absent
                // from the pack is skipped even if Skills.use allows it.
                val skill = pack.skills[mold.id]
                val use = Skills.use(choiceHero.skillUsage, mold.id, pack.skillCatalog, choiceHero.skillIds)
                // A refused use or an unknown skill produces an ActionSkipped event with no status
                // named and no roll.
                if (use.spent && skill != null) {
                    // La compétence se dépense à la déclaration, quel que soit le résultat du jet.
                    s = s.copy(party = s.party.withHero(choiceHero.copy(skillUsage = use.usage)))
                    // The effect label is dressed with the acting hero's name so templates
                    // referring to the hero name the player.
                    events.add(GameEvent.VerbPlayed(choiceHero.name, skill.name, dress(skill.effectLabel, s, choiceHero.name)))
                    // attempt resolves the roll on the state in which the skill is already spent.
                    s.attempt(choice, mold, rng, events)
                } else {
                    events.add(GameEvent.ActionSkipped(choiceHero.name, null))
                    ChoiceOutcome(s)
                }
            }
            is MoldRef.ItemVerb -> {
                // The verb must belong to an item the hero is holding now, not one in reserve.
                val carrying = heldItemWithVerb(choiceHero, mold.id)
                val verb = carrying?.verb
                // A verb at will always has a charge; a per-scene or per-session verb only when it
                // has not been used yet in that span.
                if (carrying != null && verb != null && verbHasChargeLeft(choiceHero, verb.id, verb.frequency)) {
                    // The charge is spent before the roll, so a failed roll still uses it up.
                    s = s.copy(party = s.party.withHero(spendVerb(choiceHero, verb.id)))
                    // The item's own text, not the verb's, is what gets dressed for the event.
                    events.add(GameEvent.VerbPlayed(choiceHero.name, verb.name, dress(carrying.text, s, choiceHero.name)))
                    s.attempt(choice, mold, rng, events)
                } else {
                    events.add(GameEvent.ActionSkipped(choiceHero.name, null))
                    ChoiceOutcome(s)
                }
            }
        }
    }

    /** L'essai : caractéristique, jet, puis effet (succès) ou conséquence (échec). */
    private fun SessionState.attempt(
        choice: WaveChoice,
        mold: MoldRef,
        rng: Rng,
        events: MutableList<GameEvent>,
    ): ChoiceOutcome {
        // attempt runs inside a wave declaration or on a state where a scene may already be gone;
        // the scene snapshot below decides which branch applies.
        var s = this
        val actor = s.party.hero(choice.heroId)
        val scene = s.danger
        // The stat comes from the declaration, then from the mold's default; with neither the
        // declaration is skipped without a roll.
        val stat = choice.stat ?: defaultStatFor(mold, actor) ?: run {
            events.add(GameEvent.ActionSkipped(actor.name, null))
            return ChoiceOutcome(s)
        }

        // Un mold universel peut imposer le désavantage hors de la classe qu'il désigne.
        val outsideMoldClass = mold is MoldRef.Universal &&
            pack.molds[mold.mold]?.disadvantageUnlessClass?.let { requiredClass -> requiredClass != actor.classId } == true

        // Le jet lit l'avantage en attente, qui se consomme ici.
        if (actor.pendingAdvantage || actor.pendingDisadvantage) {
            // The pending flags are cleared on the stored hero, while the roll below still reads
            // them from the actor snapshot, so they count for this roll exactly once.
            s = s.copy(party = s.party.withHero(
                actor.copy(pendingAdvantage = false, pendingDisadvantage = false),
            ))
        }
        // A universal mold used outside its required class adds disadvantage on top of any pending
        // disadvantage.
        val result = s.roll(actor.id, stat, actor.pendingAdvantage, actor.pendingDisadvantage || outsideMoldClass, events, rng)
        // The effect is taken from the mold before any outcome, since both success and skill
        // catastrophe overrides refer to the declared mold.
        val effect = effectOf(mold, actor)

        // The branch follows the scene seen at the start of the attempt, not after the roll.
        return if (scene != null) {
            when (result.outcome) {
                // An exploit counts as a success for the gauge, with the exploit XP, telemetry and
                // table draw added first.
                CheckOutcome.CRITICAL_EXPLOIT, CheckOutcome.SUCCESS -> {
                    // The exploit draw applies its entry tags to this actor rather than to the
                    // leader.
                    if (result.outcome == CheckOutcome.CRITICAL_EXPLOIT) {
                        s = s.bankXp(CeremonyXpSource.Exploit)
                        s = s.recordTelemetry("exploit")
                        s = s.drawAndDress(TableFamily.EXPLOITS, rng, events, "exploit", actorId = actor.id)
                    }
                    // A success is credited to the actor, crushing when the monster's statuses or
                    // the effect's CRUSHING_IF condition allow it.
                    s = s.copy(danger = DangerScene.creditSuccess(s.danger!!, actor.id, s.isCrushing(effect)))
                    // Une compétence à jauge supplémentaire crédite un second succès.
                    (mold as? MoldRef.Skill)?.let { pack.skills[it.id] }?.takeIf { it.extraGauge }?.let {
                        // A skill with extraGauge credits a second, never crushing, success to the
                        // same actor.
                        s = s.copy(danger = DangerScene.creditSuccess(s.danger!!, actor.id))
                    }
                    // Weakness discovery is attempted only on a successful roll.
                    s = s.discoverWeakness(mold, events, actor.name)
                    // The effect lands on the declaration's target, or on the actor where the
                    // effect's targeting falls back to it.
                    ChoiceOutcome(s.applyEffect(effect, actor.id, choice.targetId, rng, events))
                }
                // Both failure kinds credit the scene's failure counter before the consequence is
                // computed.
                CheckOutcome.CATASTROPHE, CheckOutcome.FAILURE -> {
                    // creditFailure receives the outcome, so a catastrophe and a plain failure can
                    // weigh differently on the scene.
                    s = s.copy(danger = DangerScene.creditFailure(s.danger!!, result.outcome))
                    val isCat = result.outcome == CheckOutcome.CATASTROPHE
                    // Les statuts du monstre peuvent aggraver la conséquence.
                    val d = s.danger!!
                    // The consequence depends on outcome, stat, the company's power rank, the
                    // scene's menace and whether the monster's statuses worsen consequences.
                    val cons = DangerScene.consequenceOf(
                        result.outcome, stat,
                        s.party.progress.powerRank, d.menace,
                        Statuses.worsensConsequences(s.monsterStatuses, pack.statusCatalog, pack.ladders),
                    )
                    // The consequence falls on the actor, who may be knocked out of the scene
                    // here.
                    s = s.suffer(actor.id, cons, events)
                    // A catastrophe additionally records telemetry and then either applies a skill
                    // override or draws from the danger catastrophe table.
                    if (isCat) {
                        s = s.recordTelemetry("catastrophe")
                        // La compétence peut remplacer la table de catastrophes par son propre effet.
                        val override = (mold as? MoldRef.Skill)?.let { pack.skills[it.id]?.catastropheOverride }
                        // A skill's catastrophe override replaces the table entirely and is
                        // applied to the actor as its own target; it can never end the scene.
                        if (override != null) {
                            s = s.applyEffect(override, actor.id, actor.id, rng, events)
                            return ChoiceOutcome(s.comment("on_catastrophe", events))
                        }
                        // drawAndApply hands back the drawn entry so its endsScene flag can stop
                        // the wave.
                        val (afterDraw, entry) = s.drawAndApply(TableFamily.DANGER_CATASTROPHES, rng, events, "catastrophe", actor.id)
                        // The companion reaction comes after the entry's tags have been applied.
                        s = afterDraw.comment("on_catastrophe", events)
                        // L'entrée tirée peut clore la Scène en cours de vague.
                        return ChoiceOutcome(s, endsScene = entry?.endsScene ?: false)
                    }
                    // A plain failure ends here with no table draw.
                    ChoiceOutcome(s)
                }
            }
        } else {
            // Hors Scène de Danger, seul un succès déclenche l'effet.
            if (result.outcome.isSuccess) {
                // With no scene, failure costs nothing and a success just applies the effect.
                s = s.applyEffect(effect, actor.id, choice.targetId, rng, events)
            }
            // Outside a scene the outcome never asks for a rout or an end of scene.
            ChoiceOutcome(s)
        }
    }

    // =====================================================================
    // Le jet et ses conséquences
    // =====================================================================

    private fun SessionState.roll(
        heroId: String,
        stat: Stat,
        advantagePending: Boolean,
        disadvantagePending: Boolean,
        events: MutableList<GameEvent>,
        rng: Rng,
    ): CheckResult {
        // roll is shared by simple actions and wave attempts, so both see status-driven modes the
        // same way.
        val hero = party.hero(heroId)
        // Statuses can impose a roll mode for the stat being tested, which is combined with the
        // caller's pending flags.
        val fromStatuses = Statuses.rollMode(hero.statuses, pack.statusCatalog, pack.ladders, stat)
        val advantage = advantagePending || fromStatuses == RollMode.ADVANTAGE
        val disadvantage = disadvantagePending || fromStatuses == RollMode.DISADVANTAGE
        // Advantage and disadvantage cancel out: pending advantage plus a status that imposes
        // disadvantage gives NORMAL.
        val mode = when {
            advantage == disadvantage -> RollMode.NORMAL
            advantage -> RollMode.ADVANTAGE
            else -> RollMode.DISADVANTAGE
        }
        // The stat value is read from the hero as stored in this state, after any statuses or
        // ceremonies applied earlier.
        val statValue = hero.stat(stat)
        // The announcement goes out before the dice, so listeners see stat and mode first.
        events.add(GameEvent.Announcement(hero.name, stat, statValue, mode))
        // Checks.resolve draws from the shared generator; every roll advances the sequence used by
        // later draws.
        val result = Checks.resolve(statValue, mode, rng)
        events.add(GameEvent.DiceRolled(hero.name, result))
        return result
    }

    /**
     * Applique une conséquence au héros : blessure et panique passent par
     * [Companions.applyConsequence], puis chaque échelle touchée s'annonce.
     */
    private fun SessionState.suffer(heroId: String, cons: Consequence, events: MutableList<GameEvent>): SessionState {
        // wasOut is sampled before the consequence so that Down is reported only on the transition
        // into being out.
        val actor = party.hero(heroId)
        val wasOut = actor.isOutOfScene(pack.statusCatalog, pack.ladders)

        // Prix comique : aucune marque, seulement l'annonce.
        if (cons.isComicPriceOnly()) {
            // A comic price only announces its leading ladder with no status id, and leaves the
            // hero untouched.
            events.add(GameEvent.Wounded(actor.name, cons.leadingLadder, null))
            return this
        }

        // Companions.applyConsequence is told whether a scene is open, which the pile update can
        // depend on.
        val pile = Companions.applyConsequence(actor.statuses, cons, danger != null)
        val updated = actor.copy(statuses = pile)

        // L'échelle dominante s'annonce en premier.
        val ladders = if (cons.leadingLadder == Ladder.WOUND) listOf(Ladder.WOUND, Ladder.PANIC) else listOf(Ladder.PANIC, Ladder.WOUND)
        // The leading ladder is announced first; a ladder with no steps in the consequence is not
        // announced.
        for (ladder in ladders) {
            val steps = if (ladder == Ladder.WOUND) cons.woundSteps else cons.panicSteps
            if (steps > 0) {
                // The rank announced is the one reached after the consequence, mapped to a status
                // id through the pack's ladders.
                val rank = if (ladder == Ladder.WOUND) pile.woundRank else pile.panicRank
                events.add(GameEvent.Wounded(actor.name, ladder, pack.ladders.idFor(ladder, rank)))
            }
        }

        // Down is emitted only when this consequence is what puts the hero out.
        if (!wasOut && updated.isOutOfScene(pack.statusCatalog, pack.ladders)) {
            events.add(GameEvent.Down(actor.name))
        }
        // The actor with the new pile replaces the party entry.
        return copy(party = party.withHero(updated))
    }

    // =====================================================================
    // Application d'un effet
    // =====================================================================

    /**
     * Applique un effet selon son type, sur sa cible. `targetHeroId` = l'allié désigné
     * pour un ciblage `ally` (l'acteur à défaut).
     */
    private fun SessionState.applyEffect(
        effect: Effect?,
        actorId: String,
        targetHeroId: String?,
        rng: Rng,
        events: MutableList<GameEvent>,
        depth: Int = 0,
    ): SessionState {
        // A null or malformed effect leaves the state unchanged, which is how skills, verbs and
        // table entries without an effect are handled.
        if (effect == null || !effect.isWellFormed()) return this
        var s = this
        // The effective target decides both which heroes are touched and whether a status goes to
        // the monster.
        val target = effect.effectiveTarget()
        // Enemy targets map to an empty hero list, so hero loops below do nothing for them.
        val heroTargets = heroTargetsFor(s, target, actorId, targetHeroId)

        when (effect.type) {
            EffectType.GAUGE -> {
                // Without a scene a gauge effect does nothing.
                var scene = s.danger ?: return s
                // Each credit is one success for the actor; a missing amount or any amount below 1
                // still gives one credit, while 3 gives three.
                repeat((effect.amount ?: 1).coerceAtLeast(1)) {
                    scene = DangerScene.creditSuccess(scene, actorId)
                }
                s = s.copy(danger = scene)
            }
            EffectType.APPLY_STATUS -> {
                // A status effect without a status id does nothing.
                val statusId = effect.statusId ?: return s
                // Enemy-side targets put the status on the monster; every other target loops over
                // the resolved heroes.
                if (target.isEnemySide) {
                    s = s.applyStatusToMonster(statusId, events)
                } else {
                    for (id in heroTargets) s = s.applyStatusToHero(id, statusId, events)
                }
            }
            // HEAL always works on the wound ladder; REMOVE_STATUS uses the effect's own ladder,
            // or none.
            EffectType.REMOVE_STATUS, EffectType.HEAL -> {
                val healsWound = effect.type == EffectType.HEAL
                val ladder = if (healsWound) Ladder.WOUND else effect.ladder
                for (id in heroTargets) {
                    val heroNow = s.party.hero(id)
                    var pile = heroNow.statuses
                    // A named status is removed first, then the ladder steps are applied.
                    effect.statusId?.let { pile = Statuses.remove(pile, it) }
                    when (ladder) {
                        Ladder.WOUND -> pile = Statuses.healWound(pile, effect.effectiveSteps())
                        // Panic is lowered by passing the steps as a negative raise, for example 2
                        // steps become a raise of -2.
                        Ladder.PANIC -> pile = Statuses.raisePanic(pile, s.danger != null, -effect.effectiveSteps())
                        null -> Unit
                    }
                    // Each hero is reread from the evolving state, so effects aimed at all allies
                    // see each other's changes.
                    s = s.copy(party = s.party.withHero(heroNow.copy(statuses = pile)))
                }
            }
            // The advantage waits on the target until that hero's next roll in act or attempt.
            EffectType.GRANT_ADVANTAGE ->
                // L'avantage vaut pour le prochain jet de la cible.
                for (id in heroTargets) s = s.copy(party = s.party.withHero(
                    s.party.hero(id).copy(pendingAdvantage = true),
                ))
            EffectType.IMPROVISE -> {
                // Tire une improvisation et applique son effet, sans dépasser MAX_EFFECT_DEPTH.
                if (depth >= MAX_EFFECT_DEPTH) return s
                // The improvisation draw applies its tags to the actor, then its effect is applied
                // one level deeper.
                val (afterDraw, entry) = s.drawAndApply(TableFamily.IMPROVISATIONS, rng, events, "improvisation", actorId)
                // The drawn entry's effect reuses the original actor and target, so an ally-aimed
                // improvisation hits the same ally.
                s = afterDraw.applyEffect(entry?.effect, actorId, targetHeroId, rng, events, depth + 1)
            }
            // Menace changes only while a scene is open.
            EffectType.MENACE_DELTA -> {
                val scene = s.danger ?: return s
                // Menace stays between 1 and Tunables.MAX_MENACE: a menace of 3 with an amount of
                // -5 becomes 1, and a missing amount keeps it as is.
                val adjusted = (scene.menace + (effect.amount ?: 0)).coerceIn(1, Tunables.MAX_MENACE)
                s = s.copy(danger = scene.copy(menace = adjusted))
            }
            // These effect types make no change in this method; a CRUSHING_IF effect is instead
            // consulted by isCrushing when a success is credited.
            EffectType.TRANSFER_ITEM -> Unit
            EffectType.CRUSHING_IF -> Unit
            EffectType.INTERCEPT_WOUND -> Unit
            EffectType.OPEN_ACTION -> Unit
        }
        return s
    }

    /** Les héros visés par un effet ; les cibles ennemies ne passent pas par ici. */
    private fun heroTargetsFor(
        state: SessionState,
        target: EffectTarget,
        actorId: String,
        targetHeroId: String?,
    ): List<String> = when (target) {
        // SELF always hits the actor, ALLY the designated hero or the actor when none is given,
        // and ALL_ALLIES every hero in the party, including those out of the scene.
        EffectTarget.SELF -> listOf(actorId)
        EffectTarget.ALLY -> listOf(targetHeroId ?: actorId)
        EffectTarget.ALL_ALLIES -> state.party.heroes.map { it.id }
        EffectTarget.ENEMY, EffectTarget.ALL_ENEMIES -> emptyList()
    }

    /**
     * A hero id not in the party leaves the state unchanged.
     */
    private fun SessionState.applyStatusToHero(heroId: String, statusId: String, events: MutableList<GameEvent>): SessionState {
        val before = party.heroOrNull(heroId) ?: return this
        // wasOut is taken before the status lands, so Down fires only on the transition.
        val wasOut = before.isOutOfScene(pack.statusCatalog, pack.ladders)
        val inScene = danger != null
        // The pile is updated by Statuses.apply, which may displace an existing status; the
        // displaced one is reported in the event.
        val app = Statuses.apply(before.statuses, statusId, pack.statusCatalog, false, inScene)
        val updated = before.copy(statuses = app.pile)
        events.add(GameEvent.StatusApplied(before.name, statusId, app.displaced))
        // A status that knocks the hero out also emits Down.
        if (!wasOut && updated.isOutOfScene(pack.statusCatalog, pack.ladders)) events.add(GameEvent.Down(before.name))
        return copy(party = party.withHero(updated))
    }

    private fun SessionState.applyStatusToMonster(statusId: String, events: MutableList<GameEvent>): SessionState {
        // Without a resolvable monster the status is dropped and no event is emitted.
        val name = currentMonster(this)?.displayForm ?: return this
        // The monster's statuses live on the session, not on the scene, and are reset whenever a
        // scene opens or closes.
        val app = Statuses.apply(monsterStatuses, statusId, pack.statusCatalog, true, true)
        events.add(GameEvent.StatusApplied(name, statusId, app.displaced))
        return copy(monsterStatuses = app.pile)
    }

    /** Succès écrasant : offert par les statuts du monstre, ou par la condition d'un effet `CRUSHING_IF`. */
    private fun SessionState.isCrushing(effect: Effect?): Boolean {
        // A monster whose statuses offer crushing success makes every credited success crushing,
        // whatever the effect.
        if (Statuses.offersCrushingSuccess(
                monsterStatuses,
                pack.statusCatalog,
                pack.ladders,
            )
        ) return true
        // Otherwise only a CRUSHING_IF effect can make the success crushing.
        if (effect == null || effect.type != EffectType.CRUSHING_IF) return false
        return when (val condition = effect.crushingCondition()) {
            CrushingCondition.EnemyIncapacitated ->
                Statuses.offersCrushingSuccess(
                    monsterStatuses,
                    pack.statusCatalog,
                    pack.ladders,
                )
            // An enraged enemy is read from whether the monster's statuses worsen consequences.
            CrushingCondition.EnemyEnragedAtSelf ->
                Statuses.worsensConsequences(
                    monsterStatuses,
                    pack.statusCatalog,
                    pack.ladders,
                )
            // True once the current monster's weakness has been discovered in this session.
            CrushingCondition.EnemyWeaknessKnown ->
                danger?.monsterId?.let(weaknessKnownMonsterIds::contains) == true
            is CrushingCondition.EnemyHasStatus ->
                Statuses.has(monsterStatuses, condition.statusId)
            // An effect with no readable condition is not crushing.
            null -> false
        }
    }

    // =====================================================================
    // Faiblesse du monstre — décrite dans les données, révélée par un mold universel
    // =====================================================================

    private fun SessionState.discoverWeakness(mold: MoldRef, events: MutableList<GameEvent>, actorName: String): SessionState {
        // Weakness discovery needs an open scene, a monster known to the pack and a weakness on
        // its sheet.
        val scene = danger ?: return this
        // A weakness already found gives no further XP or narration.
        if (scene.monsterId in weaknessKnownMonsterIds) return this // déjà trouvée
        val monster = pack.monsters[scene.monsterId] ?: return this
        val weakness = monster.weakness ?: return this
        // Seul le mold universel désigné par la fiche du monstre révèle la faiblesse.
        val weaknessMold = (mold as? MoldRef.Universal)?.mold ?: return this
        // Only the universal mold named by the weakness's discoverBy reveals it; skills and item
        // verbs never do.
        if (weaknessMold != weakness.discoverBy) {
            return this
        }
        // The monster id is remembered for the rest of the session, so each weakness pays its XP
        // once.
        var s = copy(weaknessKnownMonsterIds = weaknessKnownMonsterIds + scene.monsterId)
        s = s.bankXp(CeremonyXpSource.BossWeaknessOrMajorClue)
        // The weakness text is dressed with the discovering hero's name and shown at the current
        // beat's location.
        events.add(GameEvent.Narration(dress(weakness.text, s, actorName), currentBeat(s).locationId))
        return s
    }

    // =====================================================================
    // Coup spécial du monstre
    // =====================================================================

    private fun SessionState.fireSpecialMove(rng: Rng, events: MutableList<GameEvent>): SessionState {
        // Without a scene or a known monster there is no special move.
        val scene = danger ?: return this
        val monster = pack.monsters[scene.monsterId] ?: return this
        // Un monstre entravé perd son action : le coup prêt à partir ; puis l'entrave se retire.
        if (Statuses.skipsNextAction(monsterStatuses, pack.statusCatalog, pack.ladders)) {
            // A hindered monster keeps its hindrance until its gauge is full; the ready move is
            // then lost and every SKIP_NEXT status is removed.
            if (!scene.monsterGaugeIsFull) return this
            val freed = statusesWith(monsterStatuses, StatusPrimitive.SKIP_NEXT)
            return copy(monsterStatuses = freed.fold(monsterStatuses) { acc, statusId -> Statuses.remove(acc, statusId) })
        }
        // Only heroes still in the scene can be targeted; with none left nothing fires.
        val inScene = party.heroes.map { it.id } - outOfSceneHeroIds(this)
        if (inScene.isEmpty()) return this
        // fireSpecialMoveIfReady returns null when the move is not ready, and otherwise the
        // updated scene paired with the targeted hero ids.
        val fired = DangerScene.fireSpecialMoveIfReady(
            scene,
            inScene,
            monster.specialMove.targetRule,
            party.leaderId,
            rng,
        ) ?: return this
        // The scene returned by the fired move replaces the current one.
        var s = copy(danger = fired.first)
        val targets = fired.second
        // Targets are named in the event in the order the scene chose them.
        events.add(GameEvent.SpecialMove(monster.displayForm, monster.specialMove.name, targets.map { s.party.hero(it).name }))
        // Narration du coup, dressée au nom du premier héros visé.
        if (monster.specialMove.narration.isNotBlank()) {
            // A blank narration is neither shown nor journaled; with no targets the narration is
            // dressed with the leader as hero.
            val text = dress(monster.specialMove.narration, s, s.party.heroOrNull(targets.firstOrNull().orEmpty())?.name)
            events.add(GameEvent.Narration(text, currentBeat(s).locationId))
            s = s.copy(journal = s.journal + ChronicleEntry(s.currentBeatId, text, listOf("special_move")))
        }
        // Every effect hits every target in turn, each target acting as both actor and target of
        // its own application.
        for (effect in monster.specialMove.effects) {
            for (id in targets) {
                // Chaque héros visé reçoit l'effet comme s'il en était l'acteur.
                s = s.applyEffect(aimedAtHero(effect), id, id, rng, events)
            }
        }
        return s
    }

    /** Un effet du monstre visant le camp ennemi se retourne vers le héros visé. */
    private fun aimedAtHero(effect: Effect): Effect =
        if (effect.effectiveTarget().isEnemySide) effect.copy(target = EffectTarget.SELF) else effect

    // =====================================================================
    // Sorties de Scène
    // =====================================================================

    private fun SessionState.sceneExit(scene: DangerSceneState, routRequested: Boolean, accident: Boolean): SceneExit? {
        // Exit rules run in a fixed order: forced exits from DangerScene.forcedExit, then an
        // entry-driven accident, then enemy flight, then a requested rout.
        val silenced = Statuses.isOutOfScene(monsterStatuses, pack.statusCatalog, pack.ladders)
        // Only statuses the catalog marks incapacitating are counted; unknown status ids count as
        // not incapacitating.
        val incapacitations = monsterStatuses.applied.count { status ->
            pack.statusCatalog.info(status.statusId)?.incapacitating == true
        }
        // True when every hero in the party is out of the scene.
        val allHeroesOutOfScene = outOfSceneHeroIds(this).size == party.heroes.size
        DangerScene.forcedExit(
            scene,
            silenced,
            incapacitations,
            allHeroesOutOfScene,
        )?.let { return it }
        // An accident outranks flight and rout, but not a forced exit.
        if (accident) return SceneExit.ACCIDENT
        val reactions = pack.monsters[scene.monsterId]?.reactions
        // A monster without a flight ratio never flees of its own accord.
        reactions?.fleeAtGaugeRatio?.let { ratio ->
            // L'ennemi fuit passé un seuil de jauge ; s'il l'exige, seulement face à plus fort.
            if (scene.ourGaugeRatio() >= ratio && (reactions?.fleeOnlyIfWeaker != true || scene.menace < party.progress.powerRank)) {
                return SceneExit.ENEMY_FLED
            }
        }
        // A rout requested by a flee declaration applies only when no earlier rule has ended the
        // scene.
        if (routRequested) return SceneExit.ROUT
        return null
    }

    /**
     * Ferme la Scène : XP de scène, butin et or, fin de scène des héros, titres, puis la
     * transition de victoire ou de défaite de la beat. `spareOnVictory` : le vaincu est épargné.
     */
    private fun SessionState.closeDangerScene(
        exit: SceneExit,
        spareOnVictory: Boolean,
        rng: Rng,
        events: MutableList<GameEvent>,
    ): SessionState {
        // checkNotNull throws IllegalStateException if no scene is open; callers only reach here
        // from resolveWave with a scene.
        val scene = checkNotNull(danger)
        val beat = currentBeat(this)
        // Every exit other than ROUT and ROUT_FORCED counts as a win, so ACCIDENT and ENEMY_FLED
        // lead to the victory transition.
        val won = exit != SceneExit.ROUT && exit != SceneExit.ROUT_FORCED
        var s = this

        events.add(GameEvent.CombatEnded(won, exit))
        // A loss records flee telemetry before XP and loot are handled.
        if (!won) s = s.recordTelemetry("flee")

        // --- cérémonie : l'XP de scène est banquée ---
        val ceremony = Ceremony.closeScene(
            s.party.progress,
            listOf(CeremonyXpSource.SceneCleared(exit, scene.menace, scene.monsterId)),
        )
        // Scene XP is announced only when some was gained; the new progress replaces the party's
        // either way.
        if (ceremony.xpGained > 0) events.add(GameEvent.XpGained(ceremony.xpGained, ceremony.progress.sharedXp))
        s = s.copy(party = s.party.copy(progress = ceremony.progress))
        // announceCeremonies only adds LevelUpReady events for lagging heroes; it does not change
        // the state.
        s.announceCeremonies(events)

        // --- butin ---
        val participants = s.party.heroes.map { it.id }
        // A voluntary rout brings no loot; every other exit, including ROUT_FORCED, rolls loot
        // from the monster's menace and tags.
        val drop: LootDrop = if (exit == SceneExit.ROUT) {
            LootDrop()
        } else {
            Loot.fromMonster(pack.lootTable, scene.menace, pack.monsters[scene.monsterId]?.lootTags ?: emptyList(), rng)
        }
        if (exit == SceneExit.ROUT) {
            // La déroute coûte de l'or aux bourses.
            val lost = Dispatch.routLoss(s.purses(), participants, scene.menace)
            // The rout loss is computed from all participants' purses and written back, leaving
            // heroes missing from the result untouched.
            s = s.copy(party = withPurses(s.party, lost.purses))
        } else {
            // Gold combines the exit's purse, which depends on sparing the vanquished, with the
            // loot drop's gold.
            val gold = Dispatch.purseFor(exit, scene.menace, spareOnVictory) + drop.gold
            if (gold > 0) {
                // The split weighs each hero's successes in the scene and may draw from the
                // generator.
                val split = Dispatch.splitGold(gold, participants, scene.successesByHero, rng)
                val purses = Dispatch.creditGold(s.purses(), split)
                for (id in participants) {
                    // Only heroes who receive a positive share get a LootShared event, showing
                    // their share and new purse.
                    if (split.shareOf(id) > 0) {
                        events.add(GameEvent.LootShared(s.party.hero(id).name, split.shareOf(id), purses.getValue(id)))
                    }
                }
                // Purses are written back once, after all shares are credited.
                s = s.copy(party = withPurses(s.party, purses))
            }
        }
        // Items and potions are handed out after gold, using the successes per hero recorded by
        // the scene.
        s = s.awardLoot(drop, scene.successesByHero, rng, events)

        // --- fin de scène des héros ---
        s = s.copy(party = Leadership.onSceneEnd(
            s.party.copy(heroes = s.party.heroes.map { hero -> endScene(hero) }),
        ))

        // The scene, monster statuses and wave are cleared and the wave index reset, so the next
        // scene starts at wave 1.
        s = s.copy(danger = null, monsterStatuses = StatusPile(), waveIndex = 1, wave = null)
        // Titles are checked after this scene's telemetry has been recorded.
        s = s.awardTitles(events)

        // Transition de la beat selon l'issue.
        val transition: CombatTransition? = if (won) beat.victory else beat.defeat
        // A beat without a matching transition stays current after the scene closes.
        if (transition != null) {
            // A blank transition narration is not journaled, but its XP and goto still apply.
            if (transition.narration.isNotBlank()) {
                s = s.journal(beat.id, transition.narration, if (won) "victory" else "defeat")
            }
            s = s.bankRawXp(transition.xp, events)
            // The transition's goto beat is entered with the same generator, which may open
            // another scene or end the session.
            s = s.enterBeat(transition.goto, rng, events)
        }
        return s
    }

    // =====================================================================
    // Entrée dans une beat (narration + déclenchement de combat)
    // =====================================================================

    private fun SessionState.enterBeat(beatId: String, rng: Rng, events: MutableList<GameEvent>): SessionState {
        // The previous location is read before moving; on the session's first entry it is the
        // start beat itself, so no scene end happens there.
        val previousLocation = crisis(this).beats.firstOrNull { it.id == currentBeatId }?.locationId
        var s = copy(currentBeatId = beatId)
        val beat = currentBeat(s)

        // Changer de lieu clôt la scène pour tous les héros.
        if (previousLocation != null && beat.locationId != previousLocation) {
            // Moving to another location ends the scene for every hero, as a closed Danger Scene
            // does, then lets Leadership react to the scene end.
            s = s.copy(party = Leadership.onSceneEnd(s.party.copy(heroes = s.party.heroes.map { hero -> endScene(hero) })))
        }

        // The beat narration is dressed with the new beat current, so location and monster values
        // refer to it.
        events.add(GameEvent.Narration(dress(beat.narration, s), beat.locationId))

        when (beat.type) {
            BeatType.SCENE -> Unit
            // A COMBAT beat opens a Danger Scene and an ENDING beat closes the session; a SCENE
            // beat only narrates.
            BeatType.COMBAT -> s = s.openDangerScene(beat, events)
            BeatType.ENDING -> s = s.endSession(beat, events)
        }
        return s
    }

    private fun SessionState.openDangerScene(beat: BeatDef, events: MutableList<GameEvent>): SessionState {
        // Monster ids missing from the pack are dropped; with none left the beat opens no scene
        // and play goes on through act.
        val monsters = beat.monsterIds.mapNotNull { pack.monsters[it] }
        if (monsters.isEmpty()) return this
        // Le plus menaçant du lot porte la Scène.
        val main = monsters.maxByOrNull { it.menace } ?: monsters.first()
        var s = this
        // Required successes come from the company's power rank against the main monster's menace;
        // the monster gauge size comes from its sheet.
        val scene = DangerSceneState(
            main.id,
            main.menace,
            DangerScene.requiredSuccesses(s.party.progress.powerRank, main.menace),
            main.gaugeSize,
        )
        // Monster statuses, wave index and wave are reset so nothing carries over from an earlier
        // scene.
        s = s.copy(
            danger = scene,
            monsterStatuses = StatusPile(),
            waveIndex = 1,
            wave = null,
        )
        // La première vague s'ouvre dès l'entrée en Scène.
        s = ensureWave(s)
        // All listed monsters are announced, though only the main one is fought through the scene.
        events.add(GameEvent.CombatStarted(monsters.map { it.displayForm }))
        events.add(GameEvent.Gauges(scene.ourGauge, scene.requiredSuccesses, scene.monsterGauge, scene.monsterGaugeSize))
        val monsterTags = monsters.mapNotNull { it.telemetryTag }.distinct()
        // Each distinct telemetry tag is recorded once per scene opening, even when several
        // monsters share it.
        for (tag in monsterTags) s = s.recordTelemetry(tag)
        // Titles earned from these tags are awarded as the scene opens.
        return s.awardTitles(events)
    }

    private fun SessionState.endSession(beat: BeatDef, events: MutableList<GameEvent>): SessionState {
        // Session-end resets apply to every hero: skill usage, statuses and pending advantage or
        // disadvantage.
        var s = copy(party = party.copy(heroes = party.heroes.map {
            it.copy(
                skillUsage = Skills.onSessionEnd(it.skillUsage),
                statuses = Statuses.onSessionEnd(it.statuses),
                pendingAdvantage = false,
                pendingDisadvantage = false,
            )
        }))
        // Closing with no XP source still yields updated progress, which replaces the party's
        // before ceremonies are announced.
        val close = Ceremony.closeScene(s.party.progress, emptyList())
        s = s.copy(party = s.party.copy(progress = close.progress))
        s.announceCeremonies(events)
        // first throws NoSuchElementException if no ending of the crisis names this beat.
        val ending = crisis(s).endings.first { it.beatId == beat.id }
        // Setting endingType is what makes act and resolveWave refuse further moves.
        s = s.copy(endingType = ending.type)
        // The chronicle is written in the leader's name from the whole journal.
        val hero = s.party.hero(s.leaderHeroId)
        // La chronique de fin se compose à partir du journal.
        val chronicle = chronicler.chronicle(
            ChronicleRequest(hero.name, crisis(s).title, ending.type, ending.text, s.journal),
        )
        events.add(GameEvent.Ended(ending.type, ending.text, chronicle))
        return s
    }

    /**
     * Le texte d'un gabarit, substitué avec les valeurs de la beat donnée (courante par
     * défaut). Calcul pur : l'état n'avance pas.
     */
    fun arbiterText(
        state: SessionState,
        template: String,
        beatId: String = state.currentBeatId,
    ): String = FrenchText.substitute(
        template,
        values(state, beatId = beatId),
    )

    // =====================================================================
    // Valeurs nommées des gabarits
    // =====================================================================

    private fun values(state: SessionState, actorName: String? = null, beatId: String = state.currentBeatId): Map<String, String> {
        // The beat is looked up by id with firstOrNull, so an unknown beatId yields no location or
        // beat monster instead of throwing.
        val beat = crisis(state).beats.firstOrNull { it.id == beatId }
        val location = beat?.let { pack.locations[it.locationId] }
        val leader = state.party.heroes.firstOrNull { it.id == state.leaderHeroId }
        // An explicit actor name wins over the leader's.
        val hero = actorName ?: leader?.name
        // The ally is the first hero whose name differs from the hero value: with heroes named A
        // and B and hero A, ally is B; with a single hero no ally key is set.
        val ally = state.party.heroes.firstOrNull { it.name != hero }
        // The open scene's monster wins; outside a scene the beat's first listed monster is used
        // if the pack knows it.
        val monster = state.danger?.let { pack.monsters[it.monsterId] } ?: beat?.monsterIds?.firstOrNull()?.let { pack.monsters[it] }
        // A key is added only when its value resolved, so templates may find some names missing.
        return buildMap {
            hero?.let { put("hero", it) }
            ally?.let { put("ally", it.name) }
            location?.let { put("location", it.displayForm) }
            location?.npc?.let { put("npc", it) }
            monster?.let { put("monster", it.displayForm) }
        }
    }

    /**
     * The narrator receives the template, the named values, the active gags and the sentence limit
     * from Tunables.
     */
    private fun dress(template: String, state: SessionState, actorName: String? = null): String =
        narrator.narrate(ScenePacket(template, values(state, actorName), state.activeGags, Tunables.NARRATION_MAX_SENTENCES))

    // =====================================================================
    // Tables : tirage sans remise, puis effets de l'entrée
    // =====================================================================

    private fun drawFrom(family: TableFamily, state: SessionState, rng: Rng): Pair<TableEntry, SessionState>? {
        // A missing or empty table yields no draw.
        val table = pack.tables[family] ?: return null
        if (table.entries.isEmpty()) return null
        val drawn = state.drawn[table.id] ?: emptyList()
        // Entries already drawn are excluded; when all have been drawn the full table becomes the
        // deck again.
        val pool = table.entries.filter { it.id !in drawn }
        val deck = pool.ifEmpty { table.entries }
        // rng.roll is used as one-based, hence the minus one when indexing the deck.
        val pick = deck[rng.roll(deck.size) - 1]
        // Table épuisée : le suivi repart de la seule entrée tirée.
        val newDrawn = if (deck.size == table.entries.size && drawn.isNotEmpty()) listOf(pick.id) else drawn + pick.id
        // Draw history is keyed by table id and stored in the returned state, not in the pack.
        return pick to state.copy(drawn = state.drawn + (table.id to newDrawn))
    }

    /** Tire depuis une table, dresse le texte, le journalise et applique les tags de l'entrée. */
    private fun SessionState.drawAndDress(
        family: TableFamily,
        rng: Rng,
        events: MutableList<GameEvent>,
        journalTag: String,
        actorId: String? = null,
    ): SessionState = drawAndApply(family, rng, events, journalTag, actorId ?: leaderHeroId).first

    /** Comme [drawAndDress], mais rend aussi l'entrée tirée. */
    private fun SessionState.drawAndApply(
        family: TableFamily,
        rng: Rng,
        events: MutableList<GameEvent>,
        journalTag: String,
        actorId: String,
    ): Pair<SessionState, TableEntry?> {
        // A table that yields nothing leaves the state unchanged and returns no entry.
        val (entry, drawn) = drawFrom(family, this, rng) ?: return this to null
        var s = drawn
        val actor = s.party.heroOrNull(actorId)
        // The entry text is dressed with the actor's name, or the leader's when the actor is not
        // in the party.
        val text = dresser.dress(TableDressRequest(entry.text, values(s, actor?.name)))
        events.add(GameEvent.TableDrawn(family, text))
        // The entry is journaled under the current beat with the caller's tag, before its tags are
        // applied.
        s = s.copy(journal = s.journal + ChronicleEntry(s.currentBeatId, text, listOf(journalTag)))
        // The entry is returned so the caller can read endsScene or chain its effect.
        return s.applyEntryTags(entry, events, actorId) to entry
    }

    /** Applique les tags d'une entrée de table au héros concerné. */
    private fun SessionState.applyEntryTags(entry: TableEntry, events: MutableList<GameEvent>, actorId: String): SessionState {
        var s = this
        // Without the actor in the party no tag applies, though the draw stays recorded.
        val before = s.party.heroOrNull(actorId) ?: return s
        var pile = before.statuses
        // Local copies collect every tag's change so the hero is rebuilt once at the end.
        var pendingDisadvantage = before.pendingDisadvantage
        var hands = before.hands
        // Unknown tags are ignored; drop_item stows the first held item, gag activates the entry
        // id as a gag, alert sets pending disadvantage, shame records telemetry, wound and nervous
        // raise a ladder by one.
        for (tag in entry.tags) {
            when (tag) {
                "drop_item" -> hands.held.firstOrNull()?.let { hands = Hands.stow(hands, it) }
                "gag" -> s = s.copy(activeGags = s.activeGags + entry.id)
                "alert" -> pendingDisadvantage = true
                "shame" -> s = s.recordTelemetry("shame")
                "wound" -> pile = Statuses.raiseWound(pile, 1)
                "nervous" -> pile = Statuses.raisePanic(pile, s.danger != null, 1)
            }
        }
        // The rebuilt actor carries the new hands, pile and pending disadvantage together.
        val actor = before.copy(
            hands = hands,
            statuses = pile,
            pendingDisadvantage = pendingDisadvantage,
        )
        // Ladder events compare ranks before and after all tags, so two raises on one ladder give
        // a single event at the final rank.
        if (pile.woundRank > before.statuses.woundRank) {
            events.add(GameEvent.Wounded(before.name, Ladder.WOUND, pack.ladders.woundIdFor(pile.woundRank)))
        }
        if (pile.panicRank > before.statuses.panicRank) {
            events.add(GameEvent.Wounded(before.name, Ladder.PANIC, pack.ladders.panicIdFor(pile.panicRank)))
        }
        // Down fires only when these tags put the hero out.
        if (!before.isOutOfScene(pack.statusCatalog, pack.ladders) &&
            actor.isOutOfScene(pack.statusCatalog, pack.ladders)
        ) {
            events.add(GameEvent.Down(before.name))
        }
        // s already holds any gag or telemetry change, so the hero is written onto it.
        return s.copy(party = s.party.withHero(actor))
    }

    // =====================================================================
    // Potions
    // =====================================================================

    /** Une potion bue pendant la vague ; `alreadyDrunkThisWave` compte les précédentes du même héros. */
    private fun SessionState.pour(
        heroId: String,
        potionId: String,
        alreadyDrunkThisWave: Int,
        rng: Rng,
        events: MutableList<GameEvent>,
    ): SessionState {
        // An unknown hero drinks nothing.
        val before = party.heroOrNull(heroId) ?: return this
        // Potions.drink gets the hero's bag, statuses, catalogs, the generator, whether a scene is
        // open, every status id in the pack, and the sips already taken this wave.
        val sip = Potions.drink(
            PotionBag(before.potionIds),
            potionId,
            before.statuses,
            pack.potionCatalog,
            pack.statusCatalog,
            rng,
            danger != null,
            pack.statuses.keys.toList(),
            alreadyDrunkThisWave,
        )
        // When no bottle is used up the state stays as it was and no event is emitted.
        if (!sip.bottleIsGone) return this
        val bottle = pack.potions[potionId]
        // The potion id stands in for the label when the pack has no definition.
        val label = bottle?.displayForm ?: potionId
        // A missing bottle text dresses an empty template.
        events.add(GameEvent.VerbPlayed(before.name, label, dress(bottle?.text.orEmpty(), this, before.name)))
        sip.appliedStatusId?.let {
            events.add(GameEvent.StatusApplied(before.name, it, sip.displacedStatusId))
        }
        // The bag left after drinking and the resulting pile replace the hero's.
        return copy(party = party.withHero(before.copy(potionIds = sip.bag.potionIds, statuses = sip.pile)))
    }

    // =====================================================================
    // Utilitaires des héros et des molds
    // =====================================================================

    private fun endScene(hero: Hero): Hero {
        // Une aggravation différée se paie d'une blessure en fin de scène.
        val aggravated = if (Statuses.hasDelayedAggravation(hero.statuses, pack.statusCatalog, pack.ladders)) {
            // The wound is added before onSceneEnd, so it survives the scene-end clearing.
            Statuses.raiseWound(hero.statuses, 1)
        } else {
            hero.statuses
        }
        val cleared = Statuses.onSceneEnd(aggravated)
        // Scene-bound skill usage and pending flags are reset; onSceneEnd decides which statuses
        // remain.
        return hero.copy(
            skillUsage = Skills.onSceneEnd(hero.skillUsage),
            statuses = cleared,
            pendingAdvantage = false,
            pendingDisadvantage = false,
        )
    }

    /**
     * Computed afresh from statuses each time it is called, not cached on the state.
     */
    private fun outOfSceneHeroIds(state: SessionState): Set<String> = state.party.heroes
        .filter { it.isOutOfScene(pack.statusCatalog, pack.ladders) }
        .map { it.id }
        .toSet()

    /** Les statuts de la pile dont la primitive est `primitive`. */
    private fun statusesWith(pile: StatusPile, primitive: StatusPrimitive): List<String> =
        pile.applied.map { it.statusId }.filter { pack.statusCatalog.info(it)?.primitive == primitive }

    /** L'effet de l'étiquette jouée (compétence, verbe d'objet ou mold universel). */
    private fun effectOf(mold: MoldRef, actor: Hero): Effect? = when (mold) {
        is MoldRef.Skill -> pack.skills[mold.id]?.effect
        is MoldRef.ItemVerb -> heldItemWithVerb(actor, mold.id)?.verb?.effect
        is MoldRef.Universal -> pack.molds[mold.mold]?.defaultEffect
        is MoldRef.Engine -> null
    }

    /** La caractéristique par défaut d'une étiquette, quand la déclaration n'en précise pas. */
    private fun defaultStatFor(mold: MoldRef, actor: Hero): Stat? = when (mold) {
        is MoldRef.Skill -> pack.skills[mold.id]?.stat
        is MoldRef.ItemVerb -> heldItemWithVerb(actor, mold.id)?.verb?.stat
        is MoldRef.Universal -> pack.molds[mold.mold]?.stats?.firstOrNull()
        is MoldRef.Engine -> null
    }

    /** L'objet tenu dont le verbe porte cet id. */
    private fun heldItemWithVerb(actor: Hero, verbId: String): ItemDef? =
        actor.hands.held.mapNotNull { pack.items[it] }.firstOrNull { it.verb?.id == verbId }

    /**
     * Charges come from the same skillUsage counters that skills use, keyed by verb id.
     */
    private fun verbHasChargeLeft(actor: Hero, verbId: String, frequency: Frequency): Boolean = when (frequency) {
        Frequency.AT_WILL -> true
        Frequency.PER_SCENE -> actor.skillUsage.sceneUses(verbId) == 0
        Frequency.PER_SESSION -> actor.skillUsage.sessionUses(verbId) == 0
    }

    /**
     * A verb use increments both the scene and the session counter, so both limits see it.
     */
    private fun spendVerb(actor: Hero, verbId: String): Hero = actor.copy(
        skillUsage = actor.skillUsage.copy(
            usesThisScene = actor.skillUsage.usesThisScene + (verbId to (actor.skillUsage.sceneUses(verbId) + 1)),
            usesThisSession = actor.skillUsage.usesThisSession + (verbId to (actor.skillUsage.sessionUses(verbId) + 1)),
        ),
    )

    /** Les réserves de compétences de la classe du héros, par palier numérique. */
    private fun poolsFor(hero: Hero): Map<Int, List<String>> =
        (pack.classes[hero.classId]?.skillPools ?: emptyMap())
            .mapNotNull { (tier, ids) -> tier.toIntOrNull()?.let { it to ids } }
            .toMap()

    /** Répartit les objets puis les potions du butin entre les héros. */
    private fun SessionState.awardLoot(
        drop: LootDrop,
        successes: Map<String, Int>,
        rng: Rng,
        events: MutableList<GameEvent>,
    ): SessionState {
        // An empty drop, with no items and no potions, leaves the state unchanged.
        if (drop.itemIds.isEmpty() && drop.potionIds.isEmpty()) return this
        var s = this

        // Candidates are rebuilt from s at each dispatch, so potion awards see the hands as
        // changed by item awards.
        fun candidates(): List<DispatchCandidate> = s.party.heroes.map { hero ->
            DispatchCandidate(
                hero.id,
                hero.classId,
                Hands.totalGoldValue(hero.hands, pack.itemCatalog),
                successes[hero.id] ?: 0,
                pack.classes[hero.classId]?.forbiddenItemTags?.toSet() ?: emptySet(),
            )
        }

        fun credit(heroId: String, thingName: String, tieBreak: DispatchTieBreak) {
            events.add(GameEvent.LootAwarded(s.party.hero(heroId).name, thingName, tieBreak))
        }

        // Item ids unknown to the pack are dropped before dispatch.
        val itemOffers = drop.itemIds.mapNotNull { id ->
            pack.items[id]?.let { DispatchItemOffer(id, it.price, it.forbiddenClasses.toSet(), it.tags.toSet()) }
        }
        for (award in Dispatch.awardItems(itemOffers, candidates(), rng)) {
            // An award with no recipient is skipped and the item is lost.
            val recipient = award.heroId ?: continue
            s = s.copy(party = s.party.copy(heroes = s.party.heroes.map {
                if (it.id == recipient) it.copy(hands = Hands.receive(it.hands, award.itemId)) else it
            }))
            // The event uses the item's name, or its id when the pack has none.
            credit(recipient, pack.items[award.itemId]?.name ?: award.itemId, award.tieBreak)
        }

        // Potion offers carry only id and price, with no class or tag restrictions.
        val potionOffers = drop.potionIds.mapNotNull { id ->
            pack.potions[id]?.let { DispatchItemOffer(id, it.price) }
        }
        for (award in Dispatch.awardItems(potionOffers, candidates(), rng)) {
            val recipient = award.heroId ?: continue
            s = s.copy(party = s.party.copy(heroes = s.party.heroes.map {
                // Potions are appended to the recipient's list, so duplicates are kept.
                if (it.id == recipient) it.copy(potionIds = it.potionIds + award.itemId) else it
            }))
            credit(recipient, pack.potions[award.itemId]?.name ?: award.itemId, award.tieBreak)
        }
        return s
    }

    /**
     * Purses are keyed by hero id and hold each hero's current gold.
     */
    private fun SessionState.purses(): Map<String, Int> = party.heroes.associate { it.id to it.gold }

    /**
     * Heroes absent from the purse map keep their gold.
     */
    private fun withPurses(party: Party, purses: Map<String, Int>): Party = party.copy(
        heroes = party.heroes.map { hero -> hero.copy(gold = purses[hero.id] ?: hero.gold) },
    )

    // =====================================================================
    // XP, télémétrie, titres, journal
    // =====================================================================

    private fun SessionState.bankXp(source: CeremonyXpSource): SessionState = copy(
        party = party.copy(progress = Ceremony.award(party.progress, source)),
    )

    /**
     * Adds straight to sharedXp: with 10 XP banked and amount 5 the pool becomes 15 and XpGained
     * reports 5 and 15.
     */
    private fun SessionState.bankRawXp(amount: Int, events: MutableList<GameEvent>): SessionState {
        if (amount <= 0) return this
        val next = party.progress.copy(sharedXp = party.progress.sharedXp + amount)
        events.add(GameEvent.XpGained(amount, next.sharedXp))
        return copy(party = party.copy(progress = next))
    }

    /** Annonce les cérémonies dues ; le passage de niveau reste au choix du joueur. */
    private fun SessionState.announceCeremonies(events: MutableList<GameEvent>) {
        // Each hero below the company level gets its own LevelUpReady event, in party order.
        pendingCeremonies(this).forEach { events.add(GameEvent.LevelUpReady(it)) }
    }

    /**
     * Telemetry lives on the party, so titles earned from it stay with the company.
     */
    private fun SessionState.recordTelemetry(tag: String): SessionState = copy(
        party = party.copy(telemetry = Telemetry.record(party.telemetry, tag)),
    )

    private fun SessionState.awardTitles(events: MutableList<GameEvent>): SessionState {
        // Only titles not already held come back, and each is announced once.
        val earned = Telemetry.earnedTitles(party.telemetry, pack.titles, party.titles)
        if (earned.isEmpty()) return this
        earned.forEach { events.add(GameEvent.TitleAwarded(it.name, it.text)) }
        return copy(party = party.copy(titles = party.titles + earned.map { it.id }))
    }

    /**
     * The text is dressed with the state as it stands, then filed under the given beat.
     */
    private fun SessionState.journal(beatId: String, text: String, tag: String): SessionState =
        copy(journal = journal + ChronicleEntry(beatId, dress(text, this), listOf(tag)))

    // =====================================================================
    // Réactions compagnon : une ligne du tableau `lineKey`, si la compagnie en a
    // =====================================================================

    private fun SessionState.comment(lineKey: String, events: MutableList<GameEvent>): SessionState {
        // Only companions whose id matches a hero in the party may speak.
        val partyHeroIds = party.heroes.map { it.id }.toSet()
        // The highest priority wins; with equal priorities the pack's order decides, since
        // sortedByDescending keeps ties in place.
        val companion = pack.companions
            .filter { it.id in partyHeroIds }
            .sortedByDescending { it.priority }
            .firstOrNull() ?: return this
        val lines = companion.lines[lineKey] ?: return this
        if (lines.isEmpty()) return this
        // The journal length picks the line: with 7 journal entries and 3 lines the line at index
        // 1 is used, so lines rotate as the journal grows.
        val raw = lines[journal.size % lines.size]
        events.add(GameEvent.CompanionSays(companion.name, raw))
        // The reaction is only an event; the state comes back unchanged.
        return this
    }

    /**
     * With a limit of 2, an improvisation started at depth 0 can draw twice in a chain; a third
     * IMPROVISE at depth 2 returns without drawing.
     */
    private companion object {
        /** Profondeur maximale des improvisations enchaînées. */
        const val MAX_EFFECT_DEPTH = 2
    }
}
