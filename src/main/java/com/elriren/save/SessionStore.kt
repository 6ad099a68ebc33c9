package com.elriren.save

import com.elriren.db.ElrirenDb
import com.elriren.world.SessionState
import kotlinx.serialization.json.Json

/**
 * Persiste [SessionState] dans le slot unique [SNAPSHOT_ID] ; chaque [save] fait avancer
 * la date de mise à jour.
 *
 * L'**interface de sauvegarde** est [save] / [load] / [clear]. Toute I/O disque (`runCatching`)
 * est isolée ici.
 */
class SessionStore(
    private val db: ElrirenDb,
    private val now: () -> Long,
) {
    // ignoreUnknownKeys : tolère les champs inconnus ; encodeDefaults : écrit aussi les valeurs par défaut.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Persiste [state] dans le slot unique et horodate le toucher. I/O isolée (disque plein…). */
    fun save(state: SessionState) {
        runCatching {
            db.sessionQueries.saveSnapshot(
                SNAPSHOT_ID,
                now(),
                json.encodeToString(SessionState.serializer(), state),
            )
        }
        // Échec disque (plein, verrou) : ignoré, sans effacement — la partie précédente reste.
    }

    /**
     * Lit la partie sauvegardée, ou `null` s'il n'y en a aucune ou si la lecture échoue. Un
     * `state_json` indécodable est **purgé** et donne `null`.
     */
    fun load(): SessionState? {
        val row = runCatching {
            db.sessionQueries.lastSnapshot().executeAsOneOrNull()
        }.getOrNull() ?: return null
        // hasSave goes through here too, so just checking for a save can purge one that no longer
        // decodes.
        return runCatching {
            json.decodeFromString(SessionState.serializer(), row.state_json)
        }.getOrElse {
            clear() // impasse stable : une partie indécodable ne se réparera pas seule
            null
        }
    }

    /** Supprime la partie sauvegardée. Vrai si l'effacement a réussi (I/O isolée). */
    fun clear(): Boolean = runCatching {
        // A throwing delete reports false instead of propagating.
        db.sessionQueries.clearSnapshots()
        true
    }.getOrDefault(false)

    /** Vrai s'il existe une partie sauvegardée. */
    fun hasSave(): Boolean = load() != null

    private companion object {
        /**
         * The only slot id save ever writes.
         */
        const val SNAPSHOT_ID: Long = 1L
    }
}
