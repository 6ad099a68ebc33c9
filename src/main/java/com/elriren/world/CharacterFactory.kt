package com.elriren.world

import com.elriren.content.ClassDef
import com.elriren.content.CompanionDef
import com.elriren.engine.Hands
import com.elriren.engine.HandsClassRestrictions
import com.elriren.engine.HandsState
import com.elriren.engine.Hero
import com.elriren.engine.Skills
import com.elriren.engine.Stat
import com.elriren.engine.Tunables
import com.elriren.engine.buildStats

/** Assemble un héros jouable à partir d'une classe. */
object CharacterFactory {

    /**
     * [freeAllocation] : axe → 0 ou +1, jusqu'à un point libre à la création.
     */
    fun create(
        id: String,
        name: String,
        classDef: ClassDef,
        pack: ContentPack,
        freeAllocation: Map<Stat, Int> = emptyMap(),
    ): Hero {
        // Together these allow at most one +1 on a single axis; a negative value is refused even
        // when the sum stays low.
        require(freeAllocation.values.all { it >= 0 }) {
            "un point libre de création ne se retire pas d'une carac"
        }
        require(freeAllocation.values.sum() <= Tunables.CREATION_FREE_POINTS) {
            "la création distribue au plus 1 point(s) de carac libre(s)"
        }
        val kit = classDef.kitSkillIds.toSet()
        return Hero(
            id = id,
            name = name,
            classId = classDef.id,
            stats = buildStats(classDef.statRoles, freeAllocation),
            skillIds = kit,
            hands = startingHands(classDef, pack),
            domains = Skills.heldDomains(kit, pack.skillCatalog),
        )
    }

    /** Le filtre `forbiddenItemTags` de la classe, appliqué à l'amorce de mains. */
    fun restrictionsFor(classDef: ClassDef): HandsClassRestrictions =
        HandsClassRestrictions(classDef.id, classDef.forbiddenItemTags.toSet())

    /**
     * L'amorce de mains : un état vide qui reçoit `startingItemIds`, puis on équipe,
     * dans l'ordre de la liste, ce qui se porte (`verbId` non null), si la classe
     * l'autorise et s'il reste assez de mains libres.
     */
    private fun startingHands(classDef: ClassDef, pack: ContentPack): HandsState {
        val restrictions = restrictionsFor(classDef)
        // Every starting item is received before any equipping, so items left unequipped are still
        // part of the state.
        val bare = classDef.startingItemIds.fold(HandsState()) { state, itemId ->
            Hands.receive(state, itemId)
        }
        // Equipping follows list order, so earlier items take the free hands first. Unknown ids,
        // items without a verb, forbidden items or items too large for the remaining hands are
        // skipped, not errors.
        return classDef.startingItemIds.fold(bare) { state, itemId ->
            val item = pack.itemCatalog.item(itemId) ?: return@fold state
            if (item.verbId == null || !Hands.canEquip(item, restrictions)) return@fold state
            if (Hands.freeHands(state, pack.itemCatalog) < item.hands) return@fold state
            Hands.equip(state, itemId, pack.itemCatalog, restrictions).state
        }
    }

    /**
     * Fiche de compagnon : son point de carac libre sur son axe principal.
     */
    fun createCompanion(def: CompanionDef, pack: ContentPack): Hero {
        // getValue throws if the companion's class is missing from the pack.
        val cls = pack.classes.getValue(def.classId)
        return create(
            def.id, def.name, cls, pack,
            freeAllocation = mapOf(cls.statRoles.primary to 1),
        )
    }
}
