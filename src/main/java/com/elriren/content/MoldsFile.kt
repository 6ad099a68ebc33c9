package com.elriren.content

import kotlinx.serialization.Serializable

/** Wrapper holding the full list of mold definitions. */
@Serializable
data class MoldsFile(val molds: List<MoldDef>)
