package com.elriren.network

import com.elriren.engine.Options
import com.elriren.engine.Statuses
import com.elriren.engine.WaveChoice
import com.elriren.engine.WaveOption
import com.elriren.engine.WaveSubmission
import com.elriren.world.ContentPack
import com.elriren.world.GameSession
import com.elriren.world.SessionState

/**
 * Le routage réseau côté hôte : il traduit des messages de siège en appels au moteur.
 *
 * Sans état : il reçoit une session, l'état courant, le siège émetteur et son message, il
 * rend le NOUVEL état et l'accusé. Il bâtit aussi la [SeatView] de chaque siège.
 */
object Host {

    /**
     * Carries the state to keep next, which can differ from the incoming one even when the act is
     * refused, together with the acknowledgement for the seat.
     */
    data class Applied(val state: SessionState, val answer: HostMessage.Received)

    /** Applique un acte provenant du siège [heroId]. */
    fun apply(
        session: GameSession,
        state: SessionState,
        heroId: String,
        message: SeatMessage,
    ): Applied = when (message) {
        is SeatMessage.Join, is SeatMessage.Alive ->
            Applied(state, HostMessage.Received(message.clientSeq, accepted = true))

        is SeatMessage.Choose -> {
            // An unresolvable mold is refused before reaching the engine, so the state comes back
            // unchanged.
            val mold = session.resolveMold(state, heroId, message.moldId)
            if (mold == null) {
                Applied(state, refus(message.clientSeq, RefusalReason.UNKNOWN_MOLD))
            } else {
                val choice = WaveChoice(heroId, mold, message.stat, message.targetId)
                // The engine returns a state even on refusal; both branches forward
                // submission.state, not the incoming one.
                val submission = session.submit(state, choice)
                if (submission.outcome.isAccepted) {
                    Applied(submission.state, HostMessage.Received(message.clientSeq, true))
                } else {
                    Applied(
                        submission.state,
                        refus(message.clientSeq, raisonDe(submission.outcome)),
                    )
                }
            }
        }

        is SeatMessage.Drink -> {
            // Same rule: the engine's state is kept whether the drink is accepted or refused.
            val outcome = session.drinkPotion(state, heroId, message.potionId)
            if (outcome.outcome.isAccepted) {
                Applied(outcome.state, HostMessage.Received(message.clientSeq, true))
            } else {
                Applied(
                    outcome.state,
                    refus(message.clientSeq, raisonDe(outcome.outcome)),
                )
            }
        }
    }

    private fun refus(seq: Long, raison: RefusalReason) =
        HostMessage.Received(seq, accepted = false, refusal = raison)

    /** Traduit l'issue rendue par le moteur en raison de refus pour le siège. */
    private fun raisonDe(outcome: WaveSubmission.Outcome): RefusalReason = when (outcome) {
        WaveSubmission.Outcome.REFUSED_WAVE_CLOSED -> RefusalReason.WAVE_CLOSED
        // Drinking twice and playing a potion as an action both reach the seat as POTION_SPENT.
        WaveSubmission.Outcome.REFUSED_POTION_ALREADY_DRUNK,
        WaveSubmission.Outcome.REFUSED_POTION_AS_ACTION -> RefusalReason.POTION_SPENT
        // All remaining outcomes, ACCEPTED and REPLACED included, fold into NOT_AWAITED; naming
        // them keeps the when exhaustive without else, so a new engine outcome will not compile
        // until mapped here.
        WaveSubmission.Outcome.REFUSED_UNKNOWN_HERO,
        WaveSubmission.Outcome.REFUSED_OUT_OF_SCENE,
        WaveSubmission.Outcome.ACCEPTED,
        WaveSubmission.Outcome.REPLACED -> RefusalReason.NOT_AWAITED
    }

    /**
     * La vue d'un perso : ce que son écran affiche.
     * [options] n'est transmise que si le perso est attendu dans la vague.
     */
    fun viewFor(
        session: GameSession,
        pack: ContentPack,
        state: SessionState,
        heroId: String,
        options: List<WaveOption>,
    ): SeatView? {
        // An unknown hero gets no view at all rather than an empty one.
        val hero = state.party.heroOrNull(heroId) ?: return null
        val wave = state.wave
        // No open wave counts as not awaited; == true turns the null into false.
        val awaited = wave?.pendingHeroIds?.contains(heroId) == true
        // Only drinks recorded in the current wave block the potion extra.
        val potionSpent = wave?.potionsDrunkBy(heroId)?.isNotEmpty() == true
        val danger = state.danger

        return SeatView(
            heroId = hero.id,
            heroName = hero.name,
            heroLevel = hero.level,
            // Wound and panic ranks count too: an empty list reads as unharmed on the phone.
            statusIds = Statuses.visibleStatusIds(hero.statuses, pack.ladders),
            yourTurn = awaited,
            options = if (awaited) options else emptyList(),
            annexes = if (awaited) {
                // The barrier extra is offered only while a danger is active.
                Options.annexes(
                    canFlee = danger != null,
                    hasPotion = hero.potionIds.isNotEmpty() && !potionSpent,
                )
            } else {
                emptyList()
            },
            skills = if (awaited) session.skillsFor(state, heroId) else emptyList(),
            potionIds = hero.potionIds,
            waitingFor = wave?.pendingHeroIds
                ?.filter { it != heroId }
                ?.mapNotNull { state.party.heroOrNull(it)?.name }
                ?: emptyList(),
            ourGauge = danger?.ourGauge ?: 0,
            requiredSuccesses = danger?.requiredSuccesses ?: 0,
            monsterGauge = danger?.monsterGauge ?: 0,
            monsterGaugeSize = danger?.monsterGaugeSize ?: 0,
            menace = danger?.menace ?: 0,
            monsterName = danger?.let { pack.monsters[it.monsterId]?.displayForm },
        )
    }
}
