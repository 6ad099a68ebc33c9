package com.elriren.world

import com.elriren.ai.ChronicleEntry
import com.elriren.content.EndingType
import com.elriren.engine.DangerSceneState
import com.elriren.engine.Party
import com.elriren.engine.SkillOffer
import com.elriren.engine.StatusPile
import com.elriren.engine.WaveState
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Complete, serializable game state for one session. The party's position is the current
 * crisis plus the beat it is at, and [rngState] carries the seeded random state between draws.
 */
@Serializable
data class SessionState(
    val party: Party,
    val crisisId: String,                 // current foundation crisis
    val currentBeatId: String,            // unresolved beat the party is at
    val rngState: Long,                   // seeded RNG state
    val complicationEntryId: String? = null, // complication active in the current exchange
    // Entries drawn so far, keyed by pool.
    val drawn: Map<String, List<String>> = emptyMap(),
    // Gags activated mid-run; persisted with the session.
    val activeGags: List<String> = emptyList(),
    val journal: List<ChronicleEntry> = emptyList(),
    // Non-null only while a danger scene is in progress. See com.elriren.engine.DangerSceneState.
    val danger: DangerSceneState? = null,
    val monsterStatuses: StatusPile = StatusPile(),
    val weaknessKnownMonsterIds: Set<String> = emptySet(),
    // Danger wave counter; the first wave is 1.
    val waveIndex: Int = 1,
    val ceremonyOffers: Map<String, SkillOffer> = emptyMap(),
    // Non-null once the crisis has ended.
    val endingType: EndingType? = null,
    // Live combat encounter; never serialized.
    @Transient val wave: WaveState? = null
) {
    // The party's leader: the marked leader if any, otherwise the first hero.
    val leaderHeroId: String
        get() = party.leaderId ?: party.heroes.first().id
}
