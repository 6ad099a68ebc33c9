package com.elriren.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so decoding fails if any is absent. Beat ids are plain strings and
 * are not checked here.
 */
@Serializable
data class CrisisDef(
    val id: String,
    val title: String,

    val quest: QuestDef,

    /** The first beat's id. */
    @SerialName("start_beat") val startBeat: String,

    /** The beats of this crisis. */
    val beats: List<BeatDef>,

    /** The possible endings of this crisis. */
    val endings: List<EndingDef>,
)
