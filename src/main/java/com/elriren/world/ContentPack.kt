/*
 * Bundles parsed content definitions into one immutable value and exposes them to the engine
 * through lookup adapters. Each catalog and the loot table is a lambda closing over the pack's
 * maps, so every lookup reads the map and converts the def with toInfo or toEntry at call time.
 * Ladder id lists, by contrast, are computed once during construction from the status defs.
 */
package com.elriren.world

import com.elriren.content.ClassDef
import com.elriren.content.CompanionDef
import com.elriren.content.CrisisDef
import com.elriren.content.ItemDef
import com.elriren.content.LocationDef
import com.elriren.content.LootDef
import com.elriren.content.LootEntryDef
import com.elriren.content.MoldDef
import com.elriren.content.MonsterDef
import com.elriren.content.PotionDef
import com.elriren.content.SkillDef
import com.elriren.content.SkirmishTemplate
import com.elriren.content.StatusDef
import com.elriren.content.TableDef
import com.elriren.content.TableFamily
import com.elriren.content.TitleDef
import com.elriren.content.VendorDef
import com.elriren.engine.ItemCatalog
import com.elriren.engine.Ladder
import com.elriren.engine.LadderIds
import com.elriren.engine.LootAxis
import com.elriren.engine.LootTable
import com.elriren.engine.PotionCatalog
import com.elriren.engine.SkillCatalog
import com.elriren.engine.StatusCatalog
import com.elriren.engine.UniversalMold
import com.elriren.stage.BackdropDef
import com.elriren.stage.IconDef
import com.elriren.stage.SpriteDef

/**
 * The content catalogue, together with the lookup adapters (catalogs,
 * loot table and ladder definitions) built from it.
 */
data class ContentPack(
    val classes: Map<String, ClassDef>,
    val skills: Map<String, SkillDef>,
    val molds: Map<UniversalMold, MoldDef>,
    val statuses: Map<String, StatusDef>,
    val potions: Map<String, PotionDef>,
    val vendors: Map<String, VendorDef>,
    val loot: LootDef,
    val monsters: Map<String, MonsterDef>,
    val items: Map<String, ItemDef>,
    val tables: Map<TableFamily, TableDef>,
    val locations: Map<String, LocationDef>,
    val companions: List<CompanionDef>,
    val titles: List<TitleDef>,
    val crises: Map<String, CrisisDef>,
    val skirmishes: List<SkirmishTemplate> = emptyList(),
    val sprites: List<SpriteDef> = emptyList(),
    val icons: List<IconDef> = emptyList(),
    val backdrops: List<BackdropDef> = emptyList(),
) {
    /**
     * An id missing from statuses yields null, and toInfo is called again on every lookup.
     */
    val statusCatalog = StatusCatalog { id -> statuses[id]?.toInfo() }

    /** Ladders derived from status defs' `ladder` field — rank order comes from
     *  the `step` values, not file order. */
    val ladders: LadderIds = LadderIds(
        wound = ladderIds(Ladder.WOUND),
        panic = ladderIds(Ladder.PANIC),
    )

    /** Catalog adapter over [skills]. */
    val skillCatalog = SkillCatalog { id -> skills[id]?.toInfo() }

    /**
     * As with the other catalogs, an unknown potion id gives null.
     */
    val potionCatalog = PotionCatalog { id -> potions[id]?.toInfo() }

    val itemCatalog = ItemCatalog { id -> items[id]?.toInfo() }

    /**
     * The axis selects which map of loot the key is looked up in; the key is used as-is, with no
     * fallback to another axis.
     */
    val lootTable = LootTable { axis, key ->
        val list: List<LootEntryDef>? = when (axis) {
            LootAxis.MENACE -> loot.byMenace[key]
            LootAxis.TAG -> loot.byTag[key]
            LootAxis.LOCATION -> loot.byLocation[key]
        }
        // orEmpty makes a missing key return an empty list, so an unknown key and a key mapped to
        // no entries give the same result.
        list.orEmpty().map { it.toEntry() }
    }

    /**
     * The filter drops statuses with a null ladder or another track, which is why the !! cannot
     * fail. For example, WOUND statuses a at step 2 and b at step 1 give [b, a]. Because sortedBy
     * is stable, equal steps keep the map's iteration order.
     */
    private fun ladderIds(track: Ladder): List<String> =
        statuses.values
            .filter { it.ladder?.track == track }
            .sortedBy { it.ladder!!.step }
            .map { it.id }
}
