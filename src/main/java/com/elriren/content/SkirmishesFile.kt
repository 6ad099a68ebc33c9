package com.elriren.content

import kotlinx.serialization.Serializable

/** Top-level wrapper for the skirmish list JSON. */
@Serializable
data class SkirmishesFile(val skirmishes: List<SkirmishTemplate>)
