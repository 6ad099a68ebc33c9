package com.elriren.engine

/**
 * Une compétence, décrite comme une mold unique.
 *
 * [effect] et [extraGauge] portent la mécanique. [stat] sert au filtrage
 * d'offre. [mold] ne sert qu'à l'affichage.
 *
 * [domainTag] nomme son champ de spécialité (ex. "combat").
 */
data class SkillInfo(
    val id: String,
    val classId: String,
    /** Palier dans la classe (1..[SKILL_TIER_COUNT]). */
    val tier: Int,
    val mold: UniversalMold,
    val stat: Stat,
    val effect: Effect,
    val extraGauge: Boolean = false,
    /** Fréquence d'usage. */
    val frequency: Frequency = Frequency.AT_WILL,
    /** Domaine de spécialité ; null = aucun. */
    val domainTag: String? = null,
) {
    /**
     * These checks run in every constructor call, copy() included, so a bad tier or id throws
     * IllegalArgumentException and no invalid SkillInfo can exist.
     */
    init {
        require(tier in 1..Tunables.SKILL_TIER_COUNT) { "palier de compétence hors bande : $tier" }
        // Whitespace-only ids fail too, since moldRef() builds its reference from id alone.
        require(id.isNotBlank()) { "une compétence sans id n'est pas résolvable" }
    }

    /** La référence de mold de la compétence. */
    fun moldRef(): MoldRef.Skill = MoldRef.Skill(id)

    /** Limitée d'usage (tout, sauf les « À volonté »). */
    val isLimited: Boolean get() = frequency != Frequency.AT_WILL
}
