package com.elriren.world

import com.elriren.content.TitleDef
import kotlinx.serialization.Serializable

/** Serializable list of title definitions. */
@Serializable
data class TitlesFile(
    val titles: List<TitleDef>,
)
