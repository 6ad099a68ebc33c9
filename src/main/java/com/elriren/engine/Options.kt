package com.elriren.engine

/**
 * Les options d'une vague : le filtre jouabilité, les annexes moteur et le
 * gabarit-propose vivent ici. La validation des propositions du générateur est
 * dans `OptionValidator`.
 */
object Options {

    /** 4 options par vague. */
    const val OPTIONS_PER_WAVE = 4

    /**
     * Le filtre jouabilité : offres nommées disponibles puis moules universels applicables.
     * En danger, seuls les moules marqués pour le danger sont retenus.
     *
     * @param context sous-ensemble des tokens d'actif du monde qui sont vrais ici.
     */
    fun playable(
        molds: List<MoldOffer>,
        named: List<NamedMoldOffer>,
        stats: Map<Stat, Int>,
        classId: String,
        context: Set<String>,
        inDanger: Boolean,
    ): List<WaveOption> {
        // Named offers are added before universals. The template's first picks and the validator's
        // firstOrNull by moldId therefore favour named offers.
        return buildList {
            // Offres nommées disponibles dont tous les prérequis sont satisfaits.
            named.filter { it.available && it.requires.all { r -> r in context } }.forEach { m ->
                add(
                    WaveOption(
                        m.id,
                        m.name,
                        m.id,
                        m.stat,
                        m.source,
                        m.stat?.let { stats[it] },
                        m.effectLabel,
                    ),
                )
            }
            // Universels applicables ici (en danger : seulement ceux marqués pour le danger).
            molds.filter { it.inDanger or !inDanger }.filter { it.requires.all { r -> r in context } }
                .forEach { m ->
                    val s = m.stats.firstOrNull()
                    // Only the mold's first stat is used. A mold with no stats gets a null stat
                    // and a null value.
                    add(
                        WaveOption(
                            m.mold.jsonId,
                            m.name,
                            m.mold.jsonId,
                            s,
                            if (m.mold == UniversalMold.IMPROVISE) OptionSource.IMPROVISATION else OptionSource.UNIVERSAL,
                            s?.let { stats[it] },
                        ),
                    )
                }
        }
    }

    /**
     * Proposition par gabarit : `skill + meilleure stat + improvise + un universel`,
     * complétée au hasard si besoin.
     *
     * @param bestStat la stat la plus élevée du héros.
     */
    fun proposeTemplate(
        playable: List<WaveOption>,
        bestStat: Stat,
        rng: Rng,
        count: Int = OPTIONS_PER_WAVE,
    ): List<WaveOption> {
        if (playable.isEmpty()) return emptyList()
        // The linked set keeps pick order and collapses equal options. One option can satisfy
        // several template slots but is kept once.
        val chosen = linkedSetOf<WaveOption>()
        playable.firstOrNull { it.source == OptionSource.SKILL }?.let { chosen += it }
        playable.firstOrNull { it.stat == bestStat && it !in chosen }?.let { chosen += it }
        playable.firstOrNull { it.source == OptionSource.IMPROVISATION }?.let { chosen += it }
        // Le dernier universel de la liste non encore retenu.
        playable.lastOrNull { it.source == OptionSource.UNIVERSAL && it !in chosen }?.let { chosen += it }
        // Complète à [count] par tirage aléatoire parmi les options restantes.
        val filler = playable.filter { it !in chosen }.toMutableList()
        while (chosen.size < count && filler.isNotEmpty()) {
            // The index is roll(filler.size) − 1, so the roll must give a value in 1..filler.size.
            chosen += filler.removeAt(rng.roll(filler.size) - 1)
        }
        // The template can pick up to four options, so with a smaller count the later picks are
        // dropped: the universal first, then improvise.
        return chosen.toList().take(count)
    }

    /**
     * Les annexes moteur : `fuir` si la fuite est possible, `potion` si le héros en a une.
     */
    fun annexes(canFlee: Boolean, hasPotion: Boolean): List<WaveOption> {
        val out = mutableListOf<WaveOption>()
        // Annex ids come from EngineMold, the same ids OptionValidator refuses from the generator.
        if (canFlee) out += WaveOption(EngineMold.FLEE.jsonId, "Fuir", EngineMold.FLEE.jsonId, null, OptionSource.ENGINE_ANNEX)
        if (hasPotion) out += WaveOption(EngineMold.POTION.jsonId, "Potion", EngineMold.POTION.jsonId, null, OptionSource.ENGINE_ANNEX)
        return out
    }
}
