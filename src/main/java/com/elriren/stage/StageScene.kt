package com.elriren.stage

// The stage director's output: a transient description of what the scene stage draws,
// rebuilt every time from (SessionState, ContentPack).
data class StageScene(
    val locationId: String,
    val locationName: String,
    val ambianceTags: List<String>,
    val backdrop: BackdropDef?,
    val actors: List<Actor>,
    // True when a danger scene is live or the current beat is a combat beat; NOT equivalent to
    // danger != null.
    val inCombat: Boolean,
) {
    /**
     * Names can repeat, as with two seats of one monster type; this returns the earliest in
     * seating order.
     */
    fun actor(name: String): Actor? = actors.firstOrNull { it.name == name }
}
