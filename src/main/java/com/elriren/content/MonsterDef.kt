package com.elriren.content

import com.elriren.engine.Tunables
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Monster = skeleton + the data on top. These fields tune the encounter on top of a skeleton.
 */
@Serializable
data class MonsterDef(
    val id: String,
    val name: String,
    /** Pre-composed article phrase ("a Bloblin", "an Archfiend"); used verbatim by
     *  [displayForm] when present. */
    @SerialName("article_name") val articleName: String? = null,
    val skeleton: SkeletonTag,
    val menace: Int,
    /** Size of the monster's gauge; defaults to the tunable monster gauge. */
    @SerialName("gauge_size") val gaugeSize: Int = Tunables.defaultMonsterGauge(3),
    @SerialName("special_move") val specialMove: SpecialMoveDef,
    val weakness: WeaknessDef? = null,
    val reactions: ReactionsDef = ReactionsDef(),
    val quirk: String = "",
    val boss: Boolean = false,
    @SerialName("loot_tags") val lootTags: List<String> = emptyList(),
    @SerialName("telemetry_tag") val telemetryTag: String? = null,
) {
    /** The grammatical noun phrase to splice into prose — "a Bloblin", falling back to the bare name. */
    val displayForm: String
        get() = articleName ?: name
}
