package com.elriren.ai

import com.elriren.content.EndingType
import kotlinx.serialization.Serializable

/**
 * What a Chronicler receives after a run ends: the hero, the crisis, how the run ended, and
 * the journal of entries written during the run.
 */
@Serializable
public data class ChronicleRequest(
    val heroName: String,
    val crisisTitle: String,
    val endingType: EndingType,
    val endingText: String,
    val journal: List<ChronicleEntry>,
)
