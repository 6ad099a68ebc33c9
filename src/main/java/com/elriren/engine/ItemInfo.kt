package com.elriren.engine

/**
 * Les champs d'un item qui intéressent le gestionnaire de main.
 *
 * @param id identifiant de l'item.
 * @param hands 1 ou 2 mains.
 * @param verbId id du verbe, ou null si l'objet n'en a pas.
 * @param verbStat **absent si `verbIsPassive = true`**.
 * @param verbEffect l'effet du verbe.
 * @param verbFrequency fréquence d'usage du verbe.
 * @param verbIsPassive vrai = effet permanent ; aucun moule de verbe n'est alors exposé.
 * @param tags tags de l'item.
 * @param forbiddenClasses classes interdites.
 * @param price valeur marchande, jamais négative.
 */
data class ItemInfo(
    val id: String,
    val hands: Int,
    val verbId: String? = null,
    val verbStat: Stat? = null,
    val verbEffect: Effect? = null,
    val verbFrequency: Frequency = Frequency.AT_WILL,
    val verbIsPassive: Boolean = false,
    val tags: Set<String> = emptySet(),
    val forbiddenClasses: Set<String> = emptySet(),
    val price: Int = 0,
) {
    /**
     * A bad item throws IllegalArgumentException at construction, so no ItemInfo has hands outside
     * 1..2 or a negative price.
     */
    init {
        require(hands in 1..Tunables.HANDS_AVAILABLE) { "un objet se tient à une ou deux mains, pas à $hands" }
        require(price >= 0) { "prix négatif : $price" }
        // Only the passive case is checked: an active verb may still lack a stat. A passive item
        // may keep its verbId, but verbMold is then null.
        require(!verbIsPassive || verbStat == null) {
            "verbe passif : aucune carac attendue, $verbStat reçue"
        }
    }

    /** La référence de verbe, ou null si le verbe est passif ou absent. */
    val verbMold: MoldRef.ItemVerb? get() = verbId.takeIf { !verbIsPassive }?.let(MoldRef::ItemVerb)
}
