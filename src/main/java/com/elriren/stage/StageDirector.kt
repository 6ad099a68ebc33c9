package com.elriren.stage

import com.elriren.content.BeatType
import com.elriren.content.SkeletonTag
import com.elriren.engine.DangerSceneState
import com.elriren.engine.Statuses
import com.elriren.world.ContentPack
import com.elriren.world.SessionState

// Pure projection from game state to a StageScene. Holds no state: every scene is derived from
// (SessionState, ContentPack) with a fresh transient SpriteCatalog.
//
// Seat rules:
//   - Party: every hero sits on the LEFT, the leader first.
//   - Combat: every monster of the beat fills a RIGHT seat; when a live DangerSceneState
//     exists, its gauges ride the first monster seat whose id matches the scene's monster.
//   - Otherwise a location with a resident NPC shows that NPC on the RIGHT.
object StageDirector {

    fun scene(
        state: SessionState,
        pack: ContentPack,
        danger: DangerSceneState? = null,
    ): StageScene {
        val catalog = SpriteCatalog(pack.sprites)
        // Throws if the crisis id or current beat id is absent from the pack; a missing location,
        // by contrast, is tolerated below.
        val beat = pack.crises.getValue(state.crisisId).beats.first { it.id == state.currentBeatId }
        val location = pack.locations[beat.locationId]
        val actors = mutableListOf<Actor>()
        // Sprite ids already dealt in this scene, passed on to companion sprite selection.
        val taken = mutableSetOf<String>()
        // The leader is placed first regardless of roster order.
        state.party.heroes.sortedByDescending { it.id == state.leaderHeroId }.forEach { hero ->
            val isPlayer = hero.id == state.leaderHeroId
            val art = if (isPlayer) {
                catalog.forHero(hero.classId, hero.level)
            } else {
                catalog.forCompanion(hero.classId, hero.level, taken)
            }
            // Recording the leader's sprite first means companion selection already sees it in
            // taken.
            art?.id?.let { taken += it }
            actors += Actor(
                id = hero.id,
                name = hero.name,
                spriteId = art?.id,
                animations = art?.animations ?: emptyMap(),
                skeleton = SkeletonTag.HUMANOID,
                tags = listOf("hero", hero.classId),
                side = Side.LEFT,
                isPlayer = isPlayer,
                isMonster = false,
                woundRank = hero.statuses.woundRank,
                panicStatusId = pack.ladders.panicIdFor(hero.statuses.panicRank),
                statusIds = Statuses.visibleStatusIds(hero.statuses, pack.ladders),
                figureHeight = art?.figureHeight ?: 0,
                baseline = art?.baseline ?: 0,
            )
        }
        // A live danger forces combat staging even on a non-combat beat.
        val fighting = danger != null || beat.type == BeatType.COMBAT
        // Fighting with no monster ids falls through to the NPC branch, yet the scene still
        // reports inCombat.
        if (fighting && beat.monsterIds.isNotEmpty()) {
            var gaugesPlaced = false
            // Ids number by position in the whole list: ["rat","bat","rat"] gives rat-1, bat-2,
            // rat-3, so repeated monsters stay distinct.
            beat.monsterIds.forEachIndexed { index, monsterId ->
                val def = pack.monsters.getValue(monsterId)
                val art = catalog.forMonster(def)
                // The flag keeps live gauges on the first matching seat only; later copies of the
                // same monster use the definition's menace and get no gauges.
                val live = danger?.takeIf { it.monsterId == monsterId && !gaugesPlaced }
                if (live != null) gaugesPlaced = true
                actors += Actor(
                    id = "$monsterId-${index + 1}",
                    name = def.displayForm,
                    spriteId = art?.id,
                    animations = art?.animations ?: emptyMap(),
                    skeleton = def.skeleton,
                    tags = listOf("monster", def.id) + if (def.boss) listOf("boss") else emptyList(),
                    side = Side.RIGHT,
                    isPlayer = false,
                    isMonster = true,
                    woundRank = 0,
                    menace = live?.menace ?: def.menace,
                    gauges = live?.let {
                        SceneGauges(
                            ours = it.ourGauge,
                            required = it.requiredSuccesses,
                            monster = it.monsterGauge,
                            monsterSize = it.monsterGaugeSize,
                        )
                    },
                    figureHeight = art?.figureHeight ?: 0,
                    baseline = art?.baseline ?: 0,
                )
            }
        } else if (location?.npc != null) {
            val art = catalog.forNpc(location.npc)
            actors += Actor(
                id = "npc",
                name = location.npc,
                spriteId = art?.id,
                animations = art?.animations ?: emptyMap(),
                skeleton = art?.skeleton ?: SkeletonTag.HUMANOID,
                tags = listOf("npc"),
                side = Side.RIGHT,
                isPlayer = false,
                isMonster = false,
                figureHeight = art?.figureHeight ?: 0,
                baseline = art?.baseline ?: 0,
            )
        }
        // Without a location entry the raw location id stands in as the name, and an empty tag
        // list feeds the backdrop lookup.
        return StageScene(
            locationId = beat.locationId,
            locationName = location?.name ?: beat.locationId,
            ambianceTags = location?.ambianceTags ?: emptyList(),
            backdrop = BackdropCatalog(pack.backdrops).forAmbiance(location?.ambianceTags ?: emptyList()),
            actors = actors,
            inCombat = fighting,
        )
    }
}
