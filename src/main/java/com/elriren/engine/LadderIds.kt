package com.elriren.engine

/**
 * Ids des capitaines de cran, trois par échelle.
 */
data class LadderIds(
    val wound: List<String>,
    val panic: List<String>,
) {
    /**
     * Exactly three ranks per ladder, so idFor returns an id for ranks 1..3 and null for anything
     * else, such as 0 or 4.
     */
    init {
        require(wound.size == 3) { "échelle de blessure : 3 crans attendus, ${wound.size} fournis" }
        require(panic.size == 3) { "échelle de panique : 3 crans attendus, ${panic.size} fournis" }
    }

    /** Id du capitaine de l'échelle de blessure au cran donné (1..3), ou null hors plage. */
    fun woundIdFor(rank: Int): String? = wound.getOrNull(rank - 1)

    /** Id du capitaine de l'échelle de panique au cran donné (1..3), ou null hors plage. */
    fun panicIdFor(rank: Int): String? = panic.getOrNull(rank - 1)

    /** Id du capitaine du [ladder] au cran donné. */
    fun idFor(ladder: Ladder, rank: Int): String? =
        if (ladder == Ladder.WOUND) woundIdFor(rank) else panicIdFor(rank)
}
