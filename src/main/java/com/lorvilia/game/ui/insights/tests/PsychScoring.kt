/*
 * Scores the three psych test kinds from per-question option indices and turns each result into a
 * Persian summary line plus a versioned JSON object, which can later be read back. For each kind,
 * a score function builds a result, a private toBody serializes it together with the raw answers,
 * and a parse function rebuilds it. Parsing clamps the stored numbers and recomputes any field
 * that is missing or unrecognised. Answers past the end of the array, or outside a kind's valid
 * options, count as unanswered. Parse functions return null for null input or when reading throws.
 */
package com.lorvilia.game.ui.insights.tests

import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.util.toPersianDigits
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.roundToInt

/**
 * Written as "v" into every stored body; none of the parse functions read it.
 */
private const val SCHEMA_VERSION = 1

/** Number of questions in a test. */
fun questionCount(kind: PsychTestKind): Int = when (kind) {
    PsychTestKind.GARDNER -> gardnerItems.size
    PsychTestKind.RAVEN -> RavenItems.size
    PsychTestKind.MBTI -> mbtiItems.size
}

/** Scores [answers] (the chosen option index per question) for the given test
 *  and packs the summary line and the per-kind fields into a result body. */
fun buildResultBody(kind: PsychTestKind, answers: IntArray, seconds: Int): PsychTestResultBody =
    when (kind) {
        // Only the Raven branch uses seconds; every branch stores the raw answers next to the
        // scored fields.
        PsychTestKind.GARDNER -> scoreGardner(answers).toBody(answers)
        PsychTestKind.RAVEN -> scoreRaven(answers, seconds).toBody(answers)
        PsychTestKind.MBTI -> scoreMbti(answers).toBody(answers)
    }

/**
 * Keeps answer order, so stored position i is still question i.
 */
private fun IntArray.toJsonArray(): JsonArray = JsonArray().also { arr -> this.forEach { arr.add(it) } }

// --- Gardner MI ------------------------------------------------------------

/** Answer index 0..4 counts as 0..4 points; each score is the average as a percentage. */
fun scoreGardner(answers: IntArray): GardnerResult {
    val scores = Intelligence.entries.associateWith { intel ->
        val items = gardnerItems.indices.filter { gardnerItems[it].intelligence == intel }
        // Missing answers read as -1 and are dropped along with anything outside 0..4, so skipped
        // questions don't lower the average; answers 4 and 2 average 3, giving 3/4 = 75.
        val values = items.map { i -> answers.getOrElse(i) { -1 } }.filter { it in 0..4 }
        // An intelligence with no valid answers scores 0.
        if (values.isEmpty()) 0 else ((values.average() / 4.0) * 100.0).roundToInt()
    }
    return GardnerResult(scores, scores.topOf())
}

private fun Map<Intelligence, Int>.topOf(): List<Intelligence> =
    Intelligence.entries.sortedByDescending { this[it] ?: 0 }.take(3)

private fun GardnerResult.toBody(answers: IntArray) = PsychTestResultBody(
    summary = "هوش برتر: ${top.first().title}",
    result = JsonObject().apply {
        addProperty("v", SCHEMA_VERSION)
        add("scores", JsonObject().apply { scores.forEach { (k, v) -> addProperty(k.name, v) } })
        add("top", JsonArray().also { arr -> top.forEach { arr.add(it.name) } })
        add("answers", answers.toJsonArray())
    },
)

/** Rebuild a scored Gardner result from a stored body. */
fun parseGardner(json: JsonObject?): GardnerResult? {
    json ?: return null
    return runCatching {
        val scores = json.getAsJsonObject("scores").let { obj ->
            Intelligence.entries.associateWith { intel -> obj.get(intel.name)?.asInt?.coerceIn(0, 100) ?: 0 }
        }
        // Names that fromKey doesn't recognise are dropped; if none remain, or "top" is absent,
        // the top list is recomputed from the scores.
        val top = json.getAsJsonArray("top")?.mapNotNull { Intelligence.fromKey(it.asString) }
            ?.takeIf { it.isNotEmpty() } ?: scores.topOf()
        GardnerResult(scores, top)
    }.getOrNull()
}

// --- MBTI ------------------------------------------------------------------

/** option 0 = first letter of the axis, 1 = second. */
fun scoreMbti(answers: IntArray): MbtiResult {
    val pct = MbtiAxis.entries.associateWith { axis ->
        val items = mbtiItems.indices.filter { mbtiItems[it].axis == axis }
        // Counts first-letter choices only among questions answered 0 or 1; with 3 of 4 answered
        // and 2 of those 0, the result is 2*100/3 ≈ 67.
        val first = items.map { answers.getOrElse(it) { -1 } }.count { it == 0 }
        val answered = items.count { answers.getOrElse(it) { -1 }.let { v -> v == 0 || v == 1 } }
        // An axis with no answered questions sits at 50, which typeOf turns into its second
        // letter.
        if (answered == 0) 50 else (first * 100.0 / answered).roundToInt()
    }
    return MbtiResult(pct.typeOf(), pct)
}

private fun Map<MbtiAxis, Int>.typeOf(): String =
    MbtiAxis.entries.joinToString("") { axis ->
        val p = this[axis] ?: 50
        // Tie (50%) → second letter.
        if (p > 50) axis.first.toString() else axis.second.toString()
    }

private fun MbtiResult.toBody(answers: IntArray) = PsychTestResultBody(
    summary = "تیپ شما: $type" + (profile?.let { " — ${it.nickname}" } ?: ""),
    result = JsonObject().apply {
        addProperty("v", SCHEMA_VERSION)
        addProperty("type", type)
        // Keys are each axis's first letter and values that letter's percentage, the same keys
        // parseMbti reads.
        add("pct", JsonObject().apply { firstPct.forEach { (axis, p) -> addProperty(axis.first.toString(), p) } })
        add("answers", answers.toJsonArray())
    },
)

/** Reads back the stored percentages and type; an unknown type is recomputed from the percentages. */
fun parseMbti(json: JsonObject?): MbtiResult? {
    json ?: return null
    return runCatching {
        val pct = json.getAsJsonObject("pct").let { obj ->
            MbtiAxis.entries.associateWith { axis -> obj.get(axis.first.toString())?.asInt?.coerceIn(0, 100) ?: 50 }
        }
        // A stored type is kept only when its upper-case form is a key of mbtiProfiles; otherwise
        // it is rebuilt from the percentages.
        val type = json.get("type")?.asString?.uppercase()?.takeIf { mbtiProfiles.containsKey(it) }
            ?: pct.typeOf()
        MbtiResult(type, pct)
    }.getOrNull()
}

// --- Raven -----------------------------------------------------------------

fun scoreRaven(answers: IntArray, seconds: Int): RavenResult {
    // Missing answers read as -1 when compared with each item's answer.
    val correct = RavenItems.indices.count { answers.getOrElse(it) { -1 } == RavenItems[it].answer }
    // A negative time is stored as 0.
    return RavenResult(correct, RavenItems.size, seconds.coerceAtLeast(0), bandFor(correct, RavenItems.size))
}

/** Coarse bands, never an IQ number. */
private fun bandFor(correct: Int, total: Int): RavenBand {
    // A zero total gives ratio 0 and so BELOW_AVERAGE; with 20 items, 17 correct is 0.85
    // (VERY_HIGH), 12 is 0.6 (ABOVE_AVERAGE) and 7 is 0.35 (AVERAGE).
    val ratio = if (total > 0) correct.toFloat() / total else 0f
    return when {
        ratio >= 0.85f -> RavenBand.VERY_HIGH
        ratio >= 0.6f -> RavenBand.ABOVE_AVERAGE
        ratio >= 0.35f -> RavenBand.AVERAGE
        else -> RavenBand.BELOW_AVERAGE
    }
}

private fun RavenResult.toBody(answers: IntArray) = PsychTestResultBody(
    summary = "نمره: ${correct.toPersianDigits()} از ${total.toPersianDigits()} — ${band.title}",
    result = JsonObject().apply {
        addProperty("v", SCHEMA_VERSION)
        addProperty("correct", correct)
        addProperty("total", total)
        addProperty("seconds", seconds)
        addProperty("band", band.name)
        add("answers", answers.toJsonArray())
    },
)

fun parseRaven(json: JsonObject?): RavenResult? {
    json ?: return null
    // A body without "correct" is not treated as a Raven result.
    if (!json.has("correct")) return null
    return runCatching {
        // A missing or non-positive total falls back to the current item count, and correct is
        // then clamped into 0..total.
        val total = json.get("total")?.asInt?.takeIf { it > 0 } ?: RavenItems.size
        val correct = json.get("correct").asInt.coerceIn(0, total)
        val seconds = json.get("seconds")?.asInt?.coerceAtLeast(0) ?: 0
        // An unknown band name yields null, so the band is recomputed from correct and total.
        val band = json.get("band")?.asString?.let { name -> RavenBand.entries.find { it.name == name } }
        RavenResult(correct, total, seconds, band ?: bandFor(correct, total))
    }.getOrNull()
}

// --- Shared formatting -----------------------------------------------------

/** `۲ دقیقه و ۴۰ ثانیه` style Persian duration for a stored seconds count. */
fun formatDuration(seconds: Int): String {
    // 160 seconds gives 2 minutes and 40 seconds; whole minutes leave out the seconds part, and
    // under a minute leaves out the minutes part.
    val min = seconds / 60
    val sec = seconds % 60
    return when {
        min == 0 -> "${sec.toPersianDigits()} ثانیه"
        sec == 0 -> "${min.toPersianDigits()} دقیقه"
        else -> "${min.toPersianDigits()} دقیقه و ${sec.toPersianDigits()} ثانیه"
    }
}
