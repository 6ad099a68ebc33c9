package com.elriren.stage

import kotlinx.serialization.Serializable

// @Serializable wrapper around the sprite registry, so tooling can parse the authored list of
// sprite definitions without duplicating the schema.
@Serializable
data class SpritesFile(val sprites: List<SpriteDef>)
