package com.elriren.world

import com.elriren.content.BeatDef
import com.elriren.content.CrisisDef
import com.elriren.engine.Stat

/**
 * Prévision des textes à pré-générer depuis un beat : d'abord les entrées des beats visés par ses actions
 * (les plus souvent visés en premier), puis les issues d'actions, l'issue la plus probable de chaque action
 * avant l'autre.
 */
object Speculation {

    /** Seuil à partir duquel la réussite d'une action est jugée probable. */
    private const val LIKELY_THRESHOLD = 10

    /**
     * Un candidat de pré-génération : le texte, le beat de référence, sa nature ([Kind]) et une trace
     * de décision.
     */
    data class Candidate(
        val template: String,
        val refBeatId: String,
        val kind: Kind,
        val actionLabel: String? = null,
        val success: Boolean? = null,
        val trace: String
    )

    /** Nature du candidat : entrée de beat ou issue d'action. */
    enum class Kind { BEAT_ENTRY, ACTION_OUTCOME }

    fun plan(beat: BeatDef, crisis: CrisisDef, thresholds: Map<String, Int?>, max: Int): List<Candidate> {
        // A beat without actions yields no candidates, not even entries.
        if (max <= 0 || beat.actions.isEmpty()) return emptyList()
        val out = ArrayList<Candidate>()
        // 1) Les entrées des beats visés par les actions, les plus souvent visés d'abord.
        val entries = beat.actions.flatMap { listOfNotNull(it.success.goto, it.failure?.goto) }
        // The sort is stable, so beats targeted equally often keep their first-appearance order.
        entries.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
            .forEach { (beatId, _) ->
                val target = crisis.beats.firstOrNull { it.id == beatId }
                // Unknown target ids and blank narrations are skipped silently.
                if (target != null && target.narration.isNotBlank()) {
                    out += Candidate(target.narration, target.id, Kind.BEAT_ENTRY,
                        trace = "entrée:${target.id}")
                }
            }
        // 2) Les issues d'actions : au premier passage l'issue probable de chaque action, au second l'autre.
        //    Sans seuil connu, la réussite est jugée probable. Le tout est limité à [max] candidats.
        for (pass in 0..1) for (a in beat.actions) {
            // An absent or null threshold counts as 15, so the action is treated as likely.
            // Exactly 10 also counts as likely.
            val likely = (thresholds[a.id] ?: 15) >= LIKELY_THRESHOLD
            // With likely = false, pass 0 takes the failure and pass 1 the success.
            val takeSuccess = (pass == 0) == likely
            // An action with no failure outcome contributes only its success.
            val outcome = (if (takeSuccess) a.success else a.failure) ?: continue
            if (outcome.narration.isBlank()) continue
            out += Candidate(outcome.narration, beat.id, Kind.ACTION_OUTCOME,
                actionLabel = a.label, success = takeSuccess,
                trace = "issue:${a.id}:${if (takeSuccess) "R" else "E"}")
        }
        // Deduplication keeps the first occurrence, so an entry text wins over an identical
        // outcome text; the cut to max happens after it.
        return out.distinctBy { it.template }.take(max)
    }

    /**
     * Associe à chaque action du beat la valeur de sa caractéristique donnée par [statOf], ou null si
     * l'action n'en a pas.
     */
    fun thresholdsFor(beat: BeatDef, statOf: (Stat) -> Int?): Map<String, Int?> = beat.actions.associate { a ->
        a.id to a.stat?.let(statOf)
    }
}
