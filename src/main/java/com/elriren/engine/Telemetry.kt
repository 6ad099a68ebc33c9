package com.elriren.engine

import com.elriren.content.TitleDef

/**
 * Event counters and title awards. [record] returns a new map, never mutating. [earnedTitles]
 * awards a title once its event-count threshold is met and it isn't already owned.
 */
object Telemetry {

    /** Returns [counters] with [tag] incremented by one (other tags untouched). */
    fun record(counters: Map<String, Int>, tag: String): Map<String, Int> =
        counters + (tag to ((counters[tag] ?: 0) + 1))

    /**
     * Titles from [definitions] newly earned by [counters]: count >= threshold, not already in
     * [owned], in definition order.
     */
    fun earnedTitles(
        counters: Map<String, Int>,
        definitions: List<TitleDef>,
        owned: Set<String>,
    ): List<TitleDef> = definitions.filter { d ->
        d.id !in owned && (counters[d.eventTag] ?: 0) >= d.threshold
    }
}
