/*
 * Talks to a relay server over plain HTTP with JSON bodies, to open, join and close rooms, deposit
 * envelopes and poll a mailbox for them. Every public operation builds a small JSON object or
 * query string and passes it through post or get into one request helper. That helper runs the
 * blocking connection on the IO dispatcher, turns non-2xx statuses, I/O errors and unreadable JSON
 * into RelayException, and returns the parsed top-level object. A room reply becomes a
 * RoomSession, whose code and token are sent back on every later call.
 */
package com.elriren.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Implémentation **réelle** de [RelayTransport] : le protocole de relais en HTTP/JSON simple,
 * via [HttpURLConnection] uniquement.
 *
 * Chaque appel, bloquant dans la JDK, est exécuté sur [Dispatchers.IO].
 */
class HttpRelayTransport(private val config: RelayConfig) : RelayTransport {

    /**
     * Only used to parse raw response text into JSON trees; envelopes themselves are encoded and
     * decoded with protocolJson.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun openRoom(): RoomSession {
        val resp = post("/open", buildJsonObject {}, OPEN_TIMEOUT_MS)
        return resp.toSession()
    }

    override suspend fun joinRoom(code: String): RoomSession {
        val normalized = Room.normalize(code)
        // Validation happens before any network call, and the normalized form, not the raw input,
        // is what gets sent.
        if (!Room.isValid(normalized)) throw RelayException("code de salle invalide : « $code »")
        val resp = post("/join", buildJsonObject { put("code", normalized) }, OPEN_TIMEOUT_MS)
        // Passing the normalized code means the server's own "code" field is never read for a
        // join.
        return resp.toSession(expectedCode = normalized)
    }

    override suspend fun send(session: RoomSession, envelope: Envelope): Long {
        val body = buildJsonObject {
            put("code", session.code)
            put("token", session.token)
            // The envelope is encoded with protocolJson and then reparsed, so it nests as a JSON
            // object inside the body rather than as a quoted string.
            put("envelope", json.parseToJsonElement(protocolJson.encodeToString(Envelope.serializer(), envelope)))
        }
        val resp = post("/send", body, SEND_TIMEOUT_MS)
        // Reading the primitive's content accepts both 42 and "42"; a missing or non-numeric seq
        // throws.
        return resp["seq"]?.jsonPrimitive?.content?.toLongOrNull()
            ?: throw RelayException("dépôt sans numéro d'ordre")
    }

    override suspend fun poll(session: RoomSession, mailbox: String, since: Long): List<Envelope> {
        val path =
            "/poll?code=${enc(session.code)}&mailbox=${enc(mailbox)}&since=$since&token=${enc(session.token)}"
        val resp = get(path, POLL_TIMEOUT_MS)
        // An absent "envelopes" key yields an empty list rather than an error.
        val arr = resp["envelopes"]?.jsonArray ?: return emptyList()
        // On saute les entrées que l'on ne peut décoder plutôt que de faire échouer toute la fenêtre.
        return arr.mapNotNull {
            // Each element is turned back into text and decoded separately, so the result can be
            // shorter than the server's array.
            runCatching { protocolJson.decodeFromString(Envelope.serializer(), it.toString()) }.getOrNull()
        }
    }

    override suspend fun closeRoom(session: RoomSession) {
        val body = buildJsonObject {
            put("code", session.code)
            put("token", session.token)
        }
        // The reply body is parsed but ignored; only a failure status or network error surfaces.
        post("/close", body, SEND_TIMEOUT_MS)
    }

    // ── Helpers ──

    private fun JsonObject.toSession(expectedCode: String? = null): RoomSession {
        val code = expectedCode ?: this["code"]?.jsonPrimitive?.content
        val token = this["token"]?.jsonPrimitive?.content
        val seat = this["seat"]?.jsonPrimitive?.content
        // Token and seat are checked before code, so a reply lacking all three reports
        // "incomplete".
        if (token == null || seat == null) throw RelayException("réponse de salle incomplète")
        if (code.isNullOrBlank()) throw RelayException("réponse de salle sans code")
        return RoomSession(code = code, token = token, seat = seat)
    }

    private suspend fun post(path: String, body: JsonObject, readTimeoutMs: Int): JsonObject =
        request(path, body.toString(), readTimeoutMs)

    private suspend fun get(path: String, readTimeoutMs: Int): JsonObject =
        request(path, null, readTimeoutMs)

    private suspend fun request(path: String, body: String?, readTimeoutMs: Int): JsonObject =
        withContext(Dispatchers.IO) {
            if (config.baseUrl.isBlank()) throw RelayException("aucune URL de relais configurée")
            var conn: HttpURLConnection? = null
            var cancelWatch: Job? = null
            try {
                // Trailing slashes are trimmed so a base ending in "/" plus "/open" gives a single
                // slash.
                val opened = (URL(config.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection).apply {
                    requestMethod = if (body == null) "GET" else "POST"
                    connectTimeout = CONNECT_TIMEOUT_MS
                    readTimeout = readTimeoutMs
                    setRequestProperty("Accept", "application/json")
                    if (body != null) {
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    }
                }
                conn = opened
                // Si la coroutine est annulée pendant une lecture bloquante, disconnect() depuis cette
                // tâche débloque la connexion.
                cancelWatch = launch(start = CoroutineStart.UNDISPATCHED) {
                    try {
                        awaitCancellation()
                    } finally {
                        runCatching { opened.disconnect() }
                    }
                }
                if (body != null) {
                    opened.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                // Reading the status sends the request and blocks until the status line arrives or
                // a timeout fires.
                val code = opened.responseCode
                if (code !in 200..299) {
                    val err = runCatching { opened.errorStream?.bufferedReader(Charsets.UTF_8)?.readText() }
                        .getOrNull()
                    // Prefers the JSON "error" field, else up to 160 raw characters; for example,
                    // a 404 with {"error":"x"} gives "HTTP 404 x", and trim drops the trailing
                    // space when no reason exists.
                    val reason = runCatching {
                        json.parseToJsonElement(err.orEmpty()).jsonObject["error"]?.jsonPrimitive?.content
                    }.getOrNull() ?: err?.take(160).orEmpty()
                    throw RelayException("HTTP $code $reason".trim())
                }
                val text = opened.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                // A top-level array or primitive makes jsonObject throw IllegalArgumentException,
                // reported below as unreadable.
                json.parseToJsonElement(text).jsonObject
            } catch (e: IOException) {
                throw RelayException("réseau : ${e.message}", e)
            } catch (e: IllegalArgumentException) {
                throw RelayException("réponse illisible : ${e.message}", e)
            } finally {
                // The watcher must be cancelled here, since withContext waits for its children and
                // would otherwise never return.
                cancelWatch?.cancel()
                conn?.disconnect()
            }
        }

    /**
     * Form encoding turns spaces into "+".
     */
    private fun enc(v: String): String = URLEncoder.encode(v, "UTF-8")

    companion object {
        // Connect timeout is shared by all calls; the others are per-operation read timeouts, in
        // milliseconds.
        const val CONNECT_TIMEOUT_MS = 5_000
        const val OPEN_TIMEOUT_MS = 10_000
        const val POLL_TIMEOUT_MS = 6_000
        const val SEND_TIMEOUT_MS = 8_000
    }
}
