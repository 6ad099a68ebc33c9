package com.elriren.network

import kotlinx.serialization.json.Json

/** The JSON of envelopes and their payloads; keys a newer peer adds are ignored. */
val protocolJson: Json = Json { ignoreUnknownKeys = true }
