/*
 * Sends one chat request to an OpenAI-style completions endpoint and returns the text of the first
 * choice's message. complete builds the JSON body from the config and the request, opens a POST
 * connection with timeouts and an optional bearer key, writes the body, then reads the status and
 * the reply. A non-2xx status, a network failure or a reply of the wrong shape each surface as an
 * LlmException. A child coroutine started before the blocking write and read disconnects the
 * connection if the caller is cancelled. The finally block cancels that watcher and disconnects,
 * which lets withContext return.
 */
package com.elriren.ai

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Implémentation **réelle** de [LlmTransport] : l'API Chat Completions de style OpenAI, que servent
 * les serveurs de modèles locaux, via [HttpURLConnection] uniquement.
 *
 * `POST <baseUrl>/chat/completions` ; retourne `choices[0].message.content`. Toute erreur HTTP,
 * réseau ou de lecture devient une [LlmException]. L'appel bloquant est exécuté sur [Dispatchers.IO].
 */
class HttpLlmTransport(private val config: LlmConfig) : LlmTransport {

    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun complete(request: LlmRequest): String = withContext(Dispatchers.IO) {
        // This check runs before any URL is built, so a blank setting fails with its own message
        // rather than as a malformed-URL network error.
        if (config.baseUrl.isBlank()) throw LlmException("aucune URL de modèle configurée")
        val body = buildJsonObject {
            put("model", config.model)
            putJsonArray("messages") {
                request.messages.forEach { m -> addJsonObject { put("role", m.role); put("content", m.content) } }
            }
            put("max_tokens", request.maxTokens)
            put("temperature", request.temperature)
            put("stream", false)
            // response_format is sent only when the request asks for a JSON object, so plain-text
            // requests never carry it.
            if (request.jsonObject) putJsonObject("response_format") { put("type", "json_object") }
        }.toString()
        var conn: HttpURLConnection? = null
        var cancelWatch: Job? = null
        try {
            val opened = (URL(config.baseUrl.trimEnd('/') + "/chat/completions").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                // timeoutMs is a Long. Clamping keeps it a positive Int: 0 or a negative value
                // becomes 1 ms, because 0 would mean no timeout at all for HttpURLConnection, and
                // 5_000_000_000 becomes Int.MAX_VALUE.
                readTimeout = request.timeoutMs.coerceIn(1, Int.MAX_VALUE.toLong()).toInt()
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                if (config.apiKey.isNotBlank()) setRequestProperty("Authorization", "Bearer ${config.apiKey}")
            }
            // conn is set only once a connection exists, so the finally block disconnects nothing
            // when opening fails.
            conn = opened
            // Si la coroutine est annulée pendant une lecture bloquante, disconnect() débloque la connexion.
            cancelWatch = launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    // UNDISPATCHED runs the watcher up to this suspension at once, so it is
                    // already waiting before the body is written below.
                    awaitCancellation()
                } finally {
                    // runCatching stops a failing disconnect from replacing the cancellation that
                    // triggered it.
                    runCatching { opened.disconnect() }
                }
            }
            // use closes the output stream, so the whole body is sent before the status is read.
            opened.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // Reading the status blocks until the server answers, bounded by the read timeout set
            // above.
            val code = opened.responseCode
            if (code !in 200..299) {
                // errorStream can be null, and any failure while reading it is swallowed, so the
                // status code always reaches the message.
                val err = runCatching { opened.errorStream?.bufferedReader(Charsets.UTF_8)?.readText() }.getOrNull()
                // Keeps at most 160 characters of the error body. trim drops the trailing space
                // when there is no body, giving for example "HTTP 500".
                throw LlmException("HTTP $code ${err?.take(160).orEmpty()}".trim())
            }
            val text = opened.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // Any missing key or an empty choices array yields null. A value of the wrong kind,
            // such as a choices that is not an array, throws IllegalArgumentException, which the
            // catch below handles.
            val content = json.parseToJsonElement(text).jsonObject["choices"]?.jsonArray?.firstOrNull()
                ?.jsonObject?.get("message")?.jsonObject?.get("content")?.jsonPrimitive
            // A JSON null content is a JsonPrimitive whose isString is false, so {"content": null}
            // is rejected here along with numbers and booleans.
            if (content == null || !content.isString) throw LlmException("réponse sans contenu")
            content.content
        } catch (e: IOException) {
            // Timeouts (SocketTimeoutException) and malformed URLs are IOExceptions too, so they
            // are reported here as network errors.
            throw LlmException("réseau : ${e.message}", e)
        } catch (e: IllegalArgumentException) {
            // JSON illisible ou d'une autre forme : jsonObject, jsonArray et le parseur lèvent tous
            // des sous-types d'IllegalArgumentException.
            throw LlmException("réponse illisible : ${e.message}", e)
        } finally {
            // Nécessaire même en cas de succès : withContext attend ses enfants.
            cancelWatch?.cancel()
            // The connection is also dropped after a successful read.
            conn?.disconnect()
        }
    }

    companion object {
        /**
         * Applies only to establishing the connection. Waiting for the reply is bounded by each
         * request's own timeoutMs.
         */
        const val CONNECT_TIMEOUT_MS = 5_000
    }
}
