/*
 * Enumerates the families a TableDef belongs to, each read and written under its snake_case
 * SerialName.
 */
package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The seven table families. */
@Serializable
enum class TableFamily {
    /**
     * Renaming a constant keeps stored data readable as long as its SerialName stays the same.
     */
    @SerialName("test_catastrophes") TEST_CATASTROPHES,
    @SerialName("danger_catastrophes") DANGER_CATASTROPHES,
    @SerialName("exploits") EXPLOITS,
    @SerialName("magic_fallout") MAGIC_FALLOUT,
    @SerialName("improvisations") IMPROVISATIONS,
    @SerialName("npc_quirks") NPC_QUIRKS,
    @SerialName("mutators") MUTATORS,
}
