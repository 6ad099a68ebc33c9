package com.elriren.stage

import kotlinx.serialization.Serializable

/**
 * The serializable catalog file holding the backdrop definitions.
 */
@Serializable
data class BackdropsFile(val backdrops: List<BackdropDef>)
