// Stand-in for the language-model server the game narrates with: an OpenAI-style Chat Completions
// endpoint (POST /v1/chat/completions on 127.0.0.1) as local model servers serve it. It answers each
// AiLayer role from the prompt's own text (ai/Prompts.kt): no model, no canned reply.
// Start: mvn -q compile exec:java -Dexec.mainClass=com.elriren.stubs.LlmStandInKt -Dexec.args=8081
package com.elriren.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

fun main(args: Array<String>) {
    val server = startLlmStandIn(args.firstOrNull()?.toInt() ?: 8081)
    println("LLM stand-in: http://127.0.0.1:${server.address.port}/v1/chat/completions")
}

/** Starts the stand-in on 127.0.0.1:[port] (0 = a free port) and returns the running server. */
fun startLlmStandIn(port: Int): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/v1/chat/completions") { ex -> try { handle(ex) } finally { ex.close() } }
        start()
    }

private fun handle(ex: HttpExchange) {
    if (ex.requestMethod != "POST") return ex.reply(405, error("POST seulement"))
    val body = runCatching { Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }.getOrNull()
    val prompt = body?.get("messages")?.let { m -> runCatching { m.jsonArray.map { it.jsonObject } }.getOrNull() }
        ?.lastOrNull { it["role"]?.jsonPrimitive?.content == "user" }?.get("content")?.jsonPrimitive?.content
        ?: return ex.reply(400, error("pas de message utilisateur"))
    val content = answer(prompt) ?: return ex.reply(400, error("prompt non reconnu"))
    ex.reply(200, buildJsonObject {
        put("object", "chat.completion")
        put("model", body["model"]?.jsonPrimitive?.content ?: "")
        putJsonArray("choices") {
            addJsonObject {
                put("index", 0)
                putJsonObject("message") { put("role", "assistant"); put("content", content) }
                put("finish_reason", "stop")
            }
        }
    })
}

private fun HttpExchange.reply(code: Int, json: JsonObject) {
    val bytes = json.toString().toByteArray(Charsets.UTF_8)
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.write(bytes)
}

private fun error(message: String) = buildJsonObject { putJsonObject("error") { put("message", message) } }

/** The reply to one prompt, by the role its text shows; null for a prompt of no known role. */
private fun answer(prompt: String): String? {
    val lines = prompt.lines()
    fun between(start: String, end: String) = prompt.substringAfter(start).substringBefore(end).trim()
    return when {
        prompt.startsWith("Réponds par le seul mot") -> prompt.substringAfter(":").trim().trimEnd('.')
        "Actions écrites (id « libellé » carac) :" in prompt -> options(prompt)
        "Gestes possibles, et il n'y en a pas d'autres :" in prompt -> waveOptions(lines)
        "Tâche : écris UNE réplique de" in prompt -> companion(prompt)
        prompt.startsWith("Chronique de «") -> chronicle(lines, between("\nFin : \n", "\nTâche : rédige"))
        "Texte arbitré :" in prompt -> narration(prompt, between("\nTexte arbitré : \n", "\nTâche : consigne"))
        else -> null
    }
}

// Each written action "id « libellé » carac" gets an option worded from its label and its stat's manner, same id.
private fun options(prompt: String): String {
    val listing = prompt.substringAfter("Actions écrites (id « libellé » carac) :").substringBefore('\n')
    val count = Regex("""Tâche : propose (\d+)""").find(prompt)?.groupValues?.get(1)?.toInt() ?: 4
    val found = Regex("""(\S+) « (.+?) » (sans jet|\S+)""").findAll(listing).take(count)
    return buildJsonObject {
        putJsonArray("options") {
            found.forEach { m ->
                val (id, label, stat) = m.destructured
                val manner = manners[stat] ?: "sans hâte"
                addJsonObject {
                    put("label", "${shorten(label.filterNot { it.isDigit() }, 38 - manner.length)}, $manner")
                    put("stat", if (stat == "sans jet") null else stat)
                    put("resolves_as", id)
                }
            }
        }
    }.toString()
}

private val manners = mapOf("courage" to "bravement", "muscles" to "en force", "dexterity" to "en douce", "brains" to "avec méthode", "banter" to "en causant")
private val smallWords = setOf("le", "la", "les", "l'", "de", "du", "des", "d'un", "d'une", "au", "aux", "à", "en", "un", "une", "dans", "sur", "avant")

// The label's first words within [room] characters, never ending on a small word.
private fun shorten(label: String, room: Int): String {
    val words = mutableListOf<String>()
    for (word in label.trim().split(Regex("\\s+"))) if ((words + word).joinToString(" ").length <= room) words += word else break
    while (words.size > 1 && words.last().lowercase() in smallWords) words.removeAt(words.lastIndex)
    return words.joinToString(" ")
}

// Gestures `- "id" = nom (carac)` picked across the list become first-person labels naming them, mold = their id.
private fun waveOptions(lines: List<String>): String {
    val count = lines.firstNotNullOfOrNull { Regex("""Tâche : choisis (\d+)""").find(it) }?.groupValues?.get(1)?.toInt() ?: 4
    val listed = lines.mapNotNull { Regex("""^- "(.+?)" = (.+?)(?: \((\w+)\))?(?:, fait : .*)?$""").find(it)?.destructured }
    val gestures = listed.filterIndexed { i, _ -> i % ((listed.size + count - 1) / count).coerceAtLeast(1) == 0 }
    return buildJsonObject {
        putJsonArray("options") {
            gestures.forEach { (id, name, stat) ->
                val verb = name.trim().replaceFirstChar { it.lowercaseChar() }
                val de = if (verb.first() in "aeiouyhéèêâîô") "d'" else "de "
                addJsonObject {
                    put("label", "Je tente bravement $de$verb")
                    put("mold", id)
                    put("stat", stat.ifBlank { null })
                }
            }
        }
    }.toString()
}

// One sentence reacting to the event given in the task, without digits.
private fun companion(prompt: String): String {
    val event = prompt.substringAfter("qui réagit (").substringBefore(").")
        .filterNot { it.isDigit() || it in "{}<>|" }.split(Regex("\\s+")).filter { it.isNotBlank() }.take(4).joinToString(" ")
    return "Encore ${event.ifBlank { "ça" }}, et personne ne m'écoute."
}

// The journal's last facts and the ending, under the chronicle's title, without new digits.
private fun chronicle(lines: List<String>, ending: String): String {
    val head = lines.first()
    val title = head.substringAfter("« ").substringBefore(" »").filterNot { it.isDigit() }
    val hero = head.substringAfter("pour le héros ").trimEnd('.').filterNot { it.isDigit() }
    val facts = lines.filter { it.startsWith("- ") }.map { it.removePrefix("- ").trim() }.takeLast(3)
    return buildString {
        append("Le greffier ouvre le dossier « $title ». $hero y figure, hélas.")
        facts.forEach { if (length + it.length < 600) append(' ').append(it) }
        if (length + ending.length < 820) append(' ').append(ending)
        append(" Dossier clos.")
    }.filterNot { it in "{}<|" }
}

// The arbitrated text, then a closing that is not one of the closings the prompt says were used.
private fun narration(prompt: String, arbitrated: String): String {
    val used = prompt.substringAfter("Tu viens de terminer par : ", "")
    val place = Regex("""Lieu : ([^.\d]+)\.""").find(prompt)?.groupValues?.get(1)?.trim().orEmpty()
    // Four closings, and the prompt names at most three used ones.
    val closing = listOfNotNull(place.ifBlank { null }?.let { "${it.replaceFirstChar(Char::uppercaseChar)} n'a rien remarqué." },
        "Consigné.", "Le tampon tombe.", "Dossier classé.").first { it !in used }
    // Within the prompt's sentence budget, the closing included: the last sentences are joined by a dash.
    val budget = Regex("""(\d+) phrases COMPLÈTES""").find(prompt)?.groupValues?.get(1)?.toInt() ?: 4
    val sentences = arbitrated.split(Regex("(?<=[.!?…]) +")).toMutableList()
    while (sentences.size > maxOf(1, budget - 1)) {
        val last = sentences.removeAt(sentences.lastIndex)
        sentences[sentences.lastIndex] = sentences.last().trimEnd('.', '!', '?', '…') + " — " + last
    }
    return "${sentences.joinToString(" ")} $closing"
}
