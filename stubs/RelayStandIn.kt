/*
 * Stands in for the relay server that phones and the host meet through (the game server that
 * network/HttpRelayTransport.kt speaks to): /open, /join, /send, /poll and /close over HTTP/JSON on
 * 127.0.0.1, rooms in memory, as the transport expects them.
 * Start: RelayStandInKt <port>; the game points at it with ELRIREN_RELAY_URL=http://127.0.0.1:<port>.
 */
package com.elriren.stubs

import com.elriren.engine.SplitMixRng
import com.elriren.network.Envelope
import com.elriren.network.Room
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** The relay in memory; [port] 0 takes a free port, read back from [port] once started. */
class RelayStandIn(port: Int) {

    private class Failure(val status: Int, message: String) : Exception(message)

    private class RoomState(val code: String) {
        /** token → seat */
        val seats = mutableMapOf<String, String>()
        val envelopes = mutableListOf<JsonObject>()
        var seq = 0L
        var joined = 0
        var closed = false
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val rooms = mutableMapOf<String, RoomState>()
    private val rng = SplitMixRng(SecureRandom().nextLong())

    val port: Int get() = server.address.port

    init {
        for (path in listOf("/open", "/join", "/send", "/poll", "/close")) {
            server.createContext(path) { exchange -> handle(path, exchange) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(path: String, exchange: HttpExchange) {
        val (status, answer) = try {
            val post = exchange.requestMethod == "POST"
            if (post == (path == "/poll")) throw Failure(405, "méthode ${exchange.requestMethod} refusée sur $path")
            val args = if (post) body(exchange) else query(exchange)
            200 to when (path) {
                "/open" -> open()
                "/join" -> join(args.text("code"))
                "/send" -> send(args)
                "/poll" -> poll(args)
                else -> close(args)
            }
        } catch (e: Failure) {
            e.status to buildJsonObject { put("error", e.message) }
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun open(): JsonObject {
        var code = Room.newCode(rng)
        while (code in rooms) code = Room.newCode(rng)
        val room = RoomState(code).also { rooms[code] = it }
        val token = UUID.randomUUID().toString()
        room.seats[token] = Envelope.HOST
        return buildJsonObject { put("code", code); put("token", token); put("seat", Envelope.HOST) }
    }

    private fun join(code: String): JsonObject {
        val room = openRoom(code)
        room.joined += 1
        val seat = "s${room.joined}"
        val token = UUID.randomUUID().toString()
        room.seats[token] = seat
        return buildJsonObject { put("token", token); put("seat", seat) }
    }

    private fun send(args: JsonObject): JsonObject {
        val (room, seat) = seated(args)
        val envelope = args["envelope"] as? JsonObject ?: throw Failure(400, "enveloppe manquante")
        envelope.text("to")
        room.seq += 1
        room.envelopes += JsonObject(envelope + mapOf("seq" to JsonPrimitive(room.seq), "from" to JsonPrimitive(seat)))
        return buildJsonObject { put("seq", room.seq) }
    }

    private fun poll(args: JsonObject): JsonObject {
        val (room, _) = seated(args)
        val mailboxes = args.text("mailbox").split(',').map { it.trim() }.toSet()
        val since = args.text("since").toLongOrNull() ?: throw Failure(400, "since illisible")
        val found = room.envelopes.filter {
            it.text("to") in mailboxes && it.text("seq").toLong() > since
        }
        return buildJsonObject { put("envelopes", JsonArray(found)) }
    }

    private fun close(args: JsonObject): JsonObject {
        val (room, seat) = seated(args)
        if (seat != Envelope.HOST) throw Failure(403, "seul l'hôte ferme la salle")
        room.closed = true
        room.envelopes.clear()
        return buildJsonObject { put("closed", room.code) }
    }

    private fun openRoom(code: String): RoomState {
        val room = rooms[code] ?: throw Failure(404, "salle inconnue : $code")
        if (room.closed) throw Failure(410, "salle fermée : $code")
        return room
    }

    /** The room and the seat that the request's token holds there. */
    private fun seated(args: JsonObject): Pair<RoomState, String> {
        val room = openRoom(args.text("code"))
        val seat = room.seats[args.text("token")] ?: throw Failure(403, "jeton inconnu")
        return room to seat
    }

    private fun body(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        return runCatching { Json.parseToJsonElement(text).jsonObject }
            .getOrElse { throw Failure(400, "corps JSON illisible") }
    }

    private fun query(exchange: HttpExchange): JsonObject = JsonObject(
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to JsonPrimitive(URLDecoder.decode(value, "UTF-8"))
        },
    )

    private fun JsonObject.text(key: String): String =
        (this[key] as? JsonPrimitive)?.content ?: throw Failure(400, "champ « $key » manquant")
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: error("usage : RelayStandInKt <port>")
    val relay = RelayStandIn(port)
    relay.start()
    println("relais de remplacement sur http://127.0.0.1:${relay.port}")
}
