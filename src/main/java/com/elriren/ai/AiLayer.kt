package com.elriren.ai

import com.elriren.engine.ProposedOption
import com.elriren.engine.WaveOption
import com.elriren.narrate.FrenchText
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * The small-language-model director, layered over the deterministic arbiter.
 * It *writes*; it never decides.
 *
 * Roles: narrate a resolved beat into prose, propose contextual option
 * labels, voice a companion. Every response is treated as untrusted text:
 * guardrails clamp, then strict validators accept or reject, and any
 * rejection silently falls back to the arbiter's own words.
 */
class AiLayer(
    private val transport: LlmTransport,
    private val config: LlmConfig,
    charter: String,
) {
    data class Status(
        val enabled: Boolean,
        val calls: Int = 0,
        val fallbacks: Int = 0,
        val lastLatencyMs: Long = 0,
        val lastError: String? = null,
    )

    var status: Status = Status(config.enabled)
        private set

    val enabled: Boolean get() = config.enabled

    private val system: String = Prompts.system(charter)

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // Single-flight: one request at a time, bounded wait.
    private val slot = Mutex()

    /** Exercises the transport once; true when a reply came back. */
    suspend fun warmUp(): Boolean =
        call("Réponds par le seul mot : prêt.", maxTokens = 3, jsonMode = false, temperature = 0.0, timeoutMs = 120_000) != null

    suspend fun narrate(
        context: Prompts.SceneContext,
        chosenAction: String,
        outcome: String,
        arbiterText: String,
        maxSentences: Int = 4,
    ): String {
        if (!enabled || arbiterText.isBlank()) return arbiterText
        val reply = call(
            Prompts.narrate(context, chosenAction.ifBlank { null }, outcome.ifBlank { null }, arbiterText, maxSentences, recentClosings.toList()),
            maxTokens = 160,
            jsonMode = false,
        ) ?: return arbiterText
        val cleaned = cleanProse(reply)
        if (!isValidProse(cleaned, arbiterText)) return fallback("narration invalide", arbiterText)
        // Continuity: the writer must not drop a named actor the arbiter put
        // on stage.
        val missing = namesMissingFrom(cleaned, arbiterText, context)
        if (missing.isNotEmpty()) {
            return fallback("narration : héros disparu(s) — $missing", arbiterText)
        }
        // Final structural guard: strip comparisons, clamp to the budget, then
        // drop a closing that repeats a recent one.
        val shaped = FrenchText.clampSentences(FrenchText.stripComparisons(cleaned), maxSentences)
        val finalProse = FrenchText.dropRepeatedClosing(shaped, recentClosings)
        if (finalProse.isBlank()) return fallback("narration vidée par le nettoyage", arbiterText)
        rememberClosing(finalProse)
        return finalProse
    }

    /**
     * Proposes option labels for the authored choices; each must resolve to an
     * authored id. Fewer than two valid options fall back to none.
     */
    suspend fun proposeOptions(
        context: Prompts.SceneContext,
        beatNarration: String,
        authored: List<OptionCandidate>,
        count: Int = 4,
    ): List<GeneratedOption> {
        if (!enabled || authored.isEmpty()) return emptyList()
        val raw = call(Prompts.options(context, beatNarration, authored, count), maxTokens = 180, jsonMode = true, timeoutMs = 45_000)
            ?: return emptyList()
        val root = parseObject(raw) ?: return fallback("options : JSON illisible", emptyList())
        val allowed = authored.map { it.id }.toSet()
        val seen = mutableSetOf<String>()
        val options = (root["options"]?.let { runCatching { it.jsonArray }.getOrNull() } ?: emptyList())
            .mapNotNull { element ->
                val obj = element as? JsonObject ?: return@mapNotNull null
                val label = obj.string("label")?.let(::cleanLabel) ?: return@mapNotNull null
                val resolvesAs = obj.string("resolves_as")?.trim() ?: return@mapNotNull null
                val stat = Prompts.parseStat(obj.string("stat"))
                val ok = resolvesAs in allowed &&
                    label.length in 3..40 &&
                    label.none { it.isDigit() } &&
                    Moderation.isClean(label) &&
                    seen.add(normalizeFr(label))
                if (ok) GeneratedOption(label, stat, resolvesAs) else null
            }.take(count)
        return if (options.size >= 2) options else fallback("options : ${options.size} valide(s)", emptyList())
    }

    suspend fun companionLine(
        name: String,
        personality: String,
        event: String,
        writtenLine: String,
        arbiterText: String,
    ): String {
        if (!enabled || writtenLine.isBlank()) return writtenLine
        val reply = call(
            Prompts.companionLine(name, personality, event, writtenLine, arbiterText),
            maxTokens = 40,
            jsonMode = false,
        ) ?: return writtenLine
        val cleaned = cleanProse(reply)
            .removePrefix("$name :").removePrefix("$name:").trim()
        val wordCount = cleaned.split(Regex("\\s+")).size
        val ok = cleaned.length in 3..90 &&
            wordCount in 2..16 &&
            cleaned.none { it.isDigit() } &&
            cleaned.none { it in "{}<>|" } &&
            Moderation.isClean(cleaned) &&
            normalizeFr(cleaned) != normalizeFr(writtenLine)
        return if (ok) cleaned else fallback("réplique de compagnon invalide", writtenLine)
    }

    /**
     * Written wave choices. Like every writer here, treated as untrusted:
     * labels are tidied, the mold answer is resolved against the list the
     * model was shown, and options with a blank label or mold are dropped.
     */
    suspend fun proposeWaveOptions(
        context: Prompts.SceneContext,
        situation: String,
        playable: List<WaveOption>,
        count: Int = 4,
    ): List<ProposedOption> {
        if (!enabled || playable.isEmpty()) return emptyList()
        val mold = playable.map { Prompts.MoldLine(it.moldId, it.label, it.stat, it.effectLabel) }
        val raw = call(
            Prompts.waveOptions(context, situation, mold, count),
            maxTokens = 180,
            jsonMode = true,
            timeoutMs = 45_000,
        ) ?: return emptyList()
        val root = parseObject(raw) ?: return fallback("options de vague : JSON illisible", emptyList())
        return (root["options"]?.let { runCatching { it.jsonArray }.getOrNull() } ?: emptyList())
            .mapNotNull { element ->
                val obj = element as? JsonObject ?: return@mapNotNull null
                val label = obj.string("label")?.let(::cleanOptionLabel) ?: return@mapNotNull null
                // Tolerant of how models name things: a model may answer with
                // the label itself; resolve text answers to a mold id when the
                // text matches a menu entry.
                val rawId = obj.string("mold")?.trim().orEmpty()
                val moldId = resolveMoldId(rawId, playable)
                if (label.isBlank() || moldId.isBlank()) return@mapNotNull null
                ProposedOption(
                    label = label,
                    moldId = moldId,
                    stat = Prompts.parseStat(obj.string("stat")),
                )
            }
            .take(count * 2) // keeps spare options beyond the requested count
    }

    /** Epilogue chronicle; validated like any prose. */
    suspend fun chronicle(
        heroName: String,
        crisisTitle: String,
        endingText: String,
        journal: List<String>,
    ): String? {
        if (!enabled) return null
        val reply = call(Prompts.chronicle(heroName, crisisTitle, endingText, journal.takeLast(12)), maxTokens = 220, jsonMode = false)
            ?: return null
        val cleaned = cleanProse(reply)
        return if (isValidProse(cleaned, journal.joinToString(" ") + endingText, maxChars = 900)) cleaned
        else fallback("chronique invalide", null)
    }

    fun recentClosingLines(): List<String> = recentClosings.toList()

    // Rolling memory of the most recent closing sentences: handed to the
    // narration prompt and used to drop a closing that repeats one of them.
    private val recentClosings = ArrayDeque<String>()

    private fun rememberClosing(text: String) {
        val closing = FrenchText.lastSentence(text)
        if (closing.isBlank()) return
        recentClosings.addLast(closing)
        while (recentClosings.size > 3) recentClosings.removeFirst()
    }

    /**
     * Acting names the arbiter fixed on this scene that the prose drops. Only
     * names actually present in the arbiter's text are checked, and only
     * literal absence is flagged: a rewritten form ("leur compagnon" for a
     * companion's name) costs a fallback, never a false accept.
     */
    private fun namesMissingFrom(
        narration: String,
        arbiterText: String,
        context: Prompts.SceneContext,
    ): List<String> {
        val names = buildList {
            add(context.heroName)
            context.companions.forEach { add(it.substringBefore(' ').trim()) }
            context.npc?.let(::add)
        }
        return names
            .filter { it.isNotBlank() && arbiterText.contains(it) }
            .filter { it !in narration }
    }

    private suspend fun call(user: String, maxTokens: Int, jsonMode: Boolean, temperature: Double = 0.8, timeoutMs: Long = config.timeoutMs): String? {
        val request = LlmRequest(
            messages = listOf(LlmMessage("system", system), LlmMessage("user", user)),
            maxTokens = maxTokens,
            temperature = temperature,
            jsonObject = jsonMode,
            timeoutMs = timeoutMs,
        )
        val started = nowMs()
        val queued = withTimeoutOrNull(40_000) { slot.lock() }
        if (queued == null) {
            status = status.copy(calls = status.calls + 1, fallbacks = status.fallbacks + 1, lastError = "file d'attente saturée", lastLatencyMs = nowMs() - started)
            return null
        }
        val result = try {
            withTimeoutOrNull(timeoutMs) { transport.complete(request) }
        } catch (error: LlmException) {
            status = status.copy(
                calls = status.calls + 1,
                fallbacks = status.fallbacks + 1,
                lastError = error.message,
                lastLatencyMs = nowMs() - started,
            )
            return null
        } finally {
            slot.unlock()
        }
        val latency = nowMs() - started
        status = if (result == null) {
            status.copy(calls = status.calls + 1, fallbacks = status.fallbacks + 1, lastError = "délai dépassé (${timeoutMs} ms)", lastLatencyMs = latency)
        } else {
            status.copy(calls = status.calls + 1, lastError = null, lastLatencyMs = latency)
        }
        return result?.takeIf { it.isNotBlank() }
    }

    private fun <T> fallback(reason: String, value: T): T {
        status = status.copy(fallbacks = status.fallbacks + 1, lastError = reason)
        return value
    }

    private fun parseObject(raw: String): JsonObject? {
        val start = raw.indexOf('{')
        val end = raw.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return runCatching { json.parseToJsonElement(raw.substring(start, end + 1)).jsonObject }.getOrNull()
    }

    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun cleanProse(raw: String): String {
        var text = raw.trim()
        text = text.replace(Regex("(?s)<think>.*?</think>"), "").trim()
        text = text.removePrefix("```").removeSuffix("```").trim()
        // Models often wrap the whole answer in guillemets or quotes.
        if (text.length >= 2 && (text.first() == '"' && text.last() == '"' || text.first() == '«' && text.last() == '»')) {
            text = text.substring(1, text.length - 1).trim()
        }
        return text.replace(Regex("\\s+"), " ")
    }

    // A model sometimes answers with the label itself ("Forcer l'entrée…")
    // instead of the mold id it was shown. Resolve that to the menu option it
    // names; an answer matching nothing is returned unchanged.
    private fun resolveMoldId(
        raw: String,
        playable: List<WaveOption>,
    ): String {
        if (raw.isBlank()) return raw
        if (playable.any { it.moldId == raw }) return raw
        val key = normalizeFr(raw)
        return playable.firstOrNull {
            normalizeFr(it.moldId) == key || normalizeFr(it.label) == key
        }?.moldId ?: raw
    }

    private fun cleanLabel(raw: String): String =
        raw.trim().replaceFirstChar { it.uppercaseChar() }

    // A label shorter than four words cannot carry an action, so it is
    // rejected rather than shipped as a fragment.
    private companion object {
        const val MIN_LABEL_WORDS = 4
    }

    // A written choice: tidied, word-bounded, and stripped of comparative
    // clauses ("... rend l'espion plus maniable") that would argue with the
    // stat the option is offered under. Empty return = the label is rejected.
    private fun cleanOptionLabel(raw: String): String {
        val label = FrenchText.stripComparisons(cleanLabel(raw)).trim().trimEnd(',')
        return if (label.split(Regex("\\s+")).count { it.isNotBlank() } >= MIN_LABEL_WORDS) label else ""
    }

    private fun isValidProse(text: String, allowedDigitsFrom: String, maxChars: Int = 420): Boolean {
        if (text.isBlank() || text.length > maxChars) return false
        // JSON or template residue means the model answered in the wrong carrier.
        if (text.any { it in "{}<|" }) return false
        // The model may not invent quantities: every digit must trace back to
        // the text it was shown.
        val allowedDigits = allowedDigitsFrom.filter { it.isDigit() }.toSet()
        if (text.any { it.isDigit() && it !in allowedDigits }) return false
        return Moderation.isClean(text)
    }
}

private fun nowMs(): Long = System.currentTimeMillis()
