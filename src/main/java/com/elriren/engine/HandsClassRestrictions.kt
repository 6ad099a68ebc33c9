package com.elriren.engine

/**
 * Les restrictions de la CLASSE du porteur — consultées par le moteur à chaque tenue. Les interdits
 * passent par les ÉTIQUETTES des items ([ItemInfo.tags] ∩ [forbiddenItemTags]) ; [classId] reste un
 * identifiant OPAQUE que le moteur n'interprète jamais — il n'est comparé qu'à la liste interdite par
 * item ([ItemInfo.forbiddenClasses]). [forbiddenItemTags] = les étiquettes d'ITEM que la classe prive.
 */
data class HandsClassRestrictions(
    val classId: String,
    val forbiddenItemTags: Set<String> = emptySet()
)
