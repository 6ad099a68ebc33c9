/*
 * Builds one ContentPack by reading fixed relative paths through a caller-supplied reader and
 * decoding each file's text with a single strict Json instance. Each file is read and decoded one
 * after another in a fixed order. Most definition lists are re-keyed by id, or, for tables, by
 * family. Loot, companions, titles, skirmishes, sprites, icons and backdrops are passed through
 * without re-keying. Any read or decode exception propagates, so no pack is returned from a partly
 * failed load.
 */
package com.elriren.world

import com.elriren.content.CrisisDef
import com.elriren.content.LootFile
import com.elriren.content.MoldsFile
import com.elriren.content.PotionsFile
import com.elriren.content.SkillsFile
import com.elriren.content.SkirmishesFile
import com.elriren.content.StatusesFile
import com.elriren.content.TableDef
import com.elriren.content.VendorsFile
import com.elriren.stage.BackdropsFile
import com.elriren.stage.IconsFile
import com.elriren.stage.SpritesFile
import kotlinx.serialization.json.Json

object ContentLoader {
    /**
     * Crisis id loaded when the caller passes no list, read from
     * "crises/tonneau-de-la-saint-ribote.json".
     */
    const val DEFAULT_CRISIS_ID = "tonneau-de-la-saint-ribote"

    /**
     * With ignoreUnknownKeys false, a key in any file that the target class does not declare makes
     * decoding throw.
     */
    private val json = Json { ignoreUnknownKeys = false }

    /**
     * Order matters because tablesByFamily keeps the later file when two tables share a family.
     */
    private val TABLE_FILES = listOf(
        "tables/test-catastrophes.json",
        "tables/danger-catastrophes.json",
        "tables/exploits.json",
        "tables/magic-fallout.json",
        "tables/improvisations.json",
        "tables/npc-quirks.json",
        "tables/mutators.json",
    )

    /**
     * Skills from all these files are merged into one map, so an id repeated across files resolves
     * to the file listed later.
     */
    private val SKILL_FILES = listOf(
        "skills/chevalier.json",
        "skills/magicien.json",
        "skills/menestrel.json",
        "skills/pretre.json",
        "skills/rodeur.json",
        "skills/voleur.json",
    )

    /**
     * read maps a relative path such as "items.json" to that file's full text and is called once
     * per path listed here.
     */
    fun load(
        read: (String) -> String,
        crisisIds: List<String> = listOf(DEFAULT_CRISIS_ID),
    ): ContentPack {
        // Decoded in list order; the later family re-keying depends on this order.
        val tables = TABLE_FILES.map { json.decodeFromString(TableDef.serializer(), read(it)) }
        val classes = json.decodeFromString(ClassesFile.serializer(), read("classes.json"))
            .classes.associateBy { it.id }
        val skills = SKILL_FILES
            .flatMap { json.decodeFromString(SkillsFile.serializer(), read(it)).skills }
            .associateBy { it.id }
        val molds = json.decodeFromString(MoldsFile.serializer(), read("molds.json"))
            .molds.associateBy { it.id }
        val statuses = json.decodeFromString(StatusesFile.serializer(), read("statuses.json"))
            .statuses.associateBy { it.id }
        val potions = json.decodeFromString(PotionsFile.serializer(), read("potions.json"))
            .potions.associateBy { it.id }
        val vendors = json.decodeFromString(VendorsFile.serializer(), read("vendors.json"))
            .vendors.associateBy { it.id }
        val loot = json.decodeFromString(LootFile.serializer(), read("loot.json")).loot
        val monsters = json.decodeFromString(MonstersFile.serializer(), read("monsters.json"))
            .monsters.associateBy { it.id }
        val items = json.decodeFromString(ItemsFile.serializer(), read("items.json"))
            .items.associateBy { it.id }
        // associateBy silently keeps the last entry for a duplicate key, and the same holds for
        // every id map above.
        val tablesByFamily = tables.associateBy { it.family }
        val locations = json.decodeFromString(LocationsFile.serializer(), read("locations.json"))
            .locations.associateBy { it.id }
        val companions = json.decodeFromString(CompanionsFile.serializer(), read("companions.json"))
            .companions
        val titles = json.decodeFromString(TitlesFile.serializer(), read("titles.json")).titles
        val skirmishes = json.decodeFromString(SkirmishesFile.serializer(), read("skirmishes.json"))
            .skirmishes
        // Each listed id is read and decoded once per occurrence. An empty list yields an empty
        // map, and a repeated id keeps only its last decode.
        val crises = crisisIds.associateWith { id ->
            json.decodeFromString(CrisisDef.serializer(), read("crises/$id.json"))
        }
        val sprites  = json.decodeFromString(SpritesFile.serializer(),  read("sprites.json")).sprites
        val icons    = json.decodeFromString(IconsFile.serializer(),    read("icons.json")).icons
        val backdrops = json.decodeFromString(BackdropsFile.serializer(), read("backdrops.json")).backdrops

        // Only the re-keyed tablesByFamily map is handed on; the tables list itself is not stored.
        return ContentPack(
            classes = classes, skills = skills, molds = molds, statuses = statuses,
            potions = potions, vendors = vendors, loot = loot, monsters = monsters,
            items = items, tables = tablesByFamily,
            locations = locations, companions = companions, titles = titles,
            crises = crises, skirmishes = skirmishes,
            sprites = sprites, icons = icons, backdrops = backdrops,
        )
    }
}
