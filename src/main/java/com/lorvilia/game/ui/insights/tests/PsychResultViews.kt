/*
 * Renders the result of a finished psychological test. PsychResultDetails takes a test kind and
 * its stored JSON, runs the matching parser, and passes a non-null result to one of three layouts;
 * if the parser returns null, it shows a fallback card instead. Each layout places several
 * SectionCards directly, with no wrapping container, so the composable that calls
 * PsychResultDetails lays them out. Shared helpers format percentages with Persian digits and draw
 * bullet lists. The Raven section also maps each score band to a colour and a fixed encouragement
 * line.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.toPersianDigits
import com.google.gson.JsonObject

/** Dispatches a raw [json] result to the kind's native result view. */
@Composable
fun PsychResultDetails(kind: PsychTestKind, json: JsonObject?) {
    // Every branch follows the same steps: parse the JSON, then show that kind's view, or the
    // fallback card when parsing gives null.
    when (kind) {
        PsychTestKind.GARDNER -> {
            // Because remember is keyed on json, the parser runs again only when the json argument
            // changes, not on every recomposition. Whenever the parser returns null, including for
            // whatever it does with a null json, the fallback card is shown.
            val r = remember(json) { parseGardner(json) }
            if (r != null) GardnerResultView(r) else UnreadableResult()
        }
        PsychTestKind.MBTI -> {
            val r = remember(json) { parseMbti(json) }
            if (r != null) MbtiResultView(r) else UnreadableResult()
        }
        PsychTestKind.RAVEN -> {
            val r = remember(json) { parseRaven(json) }
            if (r != null) RavenResultView(r) else UnreadableResult()
        }
    }
}

@Composable
private fun UnreadableResult() {
    // The fallback message uses the muted onSurfaceVariant colour, so it reads as a notice rather
    // than as result content.
    SectionCard { Text("نتیجه‌ی این آزمون قابل نمایش نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
private fun Bullets(items: List<String>, marker: String = "•") {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { item ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(marker, style = MaterialTheme.typography.bodyMedium)
                // The weight gives the item text whatever width the marker leaves in the row, so a
                // long item wraps beside its marker instead of pushing the marker out.
                Text(item, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            }
        }
    }
}

/** Formats an integer percent with Persian digits, e.g. 72 → "۷۲٪". */
private fun percent(value: Int) = "${value.toPersianDigits()}٪"

/* --------------------------------------------------------------------- */
/*  Gardner Multiple Intelligences                                        */
/* --------------------------------------------------------------------- */

@Composable
private fun GardnerResultView(r: GardnerResult) {
    SectionCard(title = "نمره‌ی تو در هر نوع هوش") {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Every Intelligence entry gets a bar, even one missing from scores, whose score
            // counts as 0. The entries are sorted from highest score to lowest; sortedByDescending
            // is stable, so tied scores keep the enum's declaration order.
            Intelligence.entries.sortedByDescending { r.scores[it] ?: 0 }.forEach { intel ->
                val score = r.scores[intel] ?: 0
                IntelligenceBar(intel, score)
            }
        }
    }
    // The order of top sets the rank numbers. index + 1 turns the zero-based index into a rank
    // from 1, so the first entry is labelled ۱ in Persian digits.
    r.top.forEachIndexed { index, intel ->
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(intel.emoji, fontSize = 28.sp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        "${(index + 1).toPersianDigits()}. هوش ${intel.title}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = intel.tint,
                    )
                    // A missing score shows as 0 percent here, matching the bar chart above.
                    Text(
                        "نمره: ${percent(r.scores[intel] ?: 0)}",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(intel.about, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
            Text(
                "پیشنهاد برای درس خواندن",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Bullets(intel.tips)
        }
    }
}

@Composable
private fun IntelligenceBar(intel: Intelligence, score: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(intel.emoji, fontSize = 16.sp)
        Spacer(Modifier.width(6.dp))
        // The fixed 92dp width and single line make every bar start at the same x position, so the
        // bars line up; titles longer than that width are cut.
        Text(
            intel.title,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.width(92.dp),
            maxLines = 1,
        )
        // Scores are read as percentages from 0 to 100, so 72 becomes progress 0.72. No clamping
        // happens here, so an out-of-range score reaches ProgressBar unchanged.
        ProgressBar(progress = score / 100f, color = intel.tint, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // The fixed 40dp width with end alignment keeps the percentage column aligned across all
        // rows.
        Text(
            percent(score),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(40.dp),
            textAlign = TextAlign.End,
        )
    }
}

/* --------------------------------------------------------------------- */
/*  MBTI                                                                  */
/* --------------------------------------------------------------------- */

@Composable
private fun MbtiResultView(r: MbtiResult) {
    val profile = r.profile
    SectionCard {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                r.type,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.ExtraBold,
                color = xpViolet,
                letterSpacing = 6.sp,
            )
            // When profile is null, only the type letters and the four axis bars appear. The
            // nickname, description, strengths and study tips are all skipped.
            if (profile != null) {
                Text(profile.nickname, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }
        if (profile != null) {
            Spacer(Modifier.height(12.dp))
            Text(profile.about, style = MaterialTheme.typography.bodyMedium)
        }
    }
    SectionCard(title = "چهار بُعد شخصیت تو") {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // An axis missing from firstPct defaults to 50, which draws an even split.
            MbtiAxis.entries.forEach { axis ->
                AxisBar(axis, r.firstPct[axis] ?: 50)
            }
        }
    }
    if (profile != null) {
        SectionCard(title = "نقطه‌قوت‌ها") {
            Bullets(profile.strengths, marker = "✔")
        }
        SectionCard(title = "پیشنهاد برای درس خواندن") {
            Bullets(profile.studyTips)
        }
    }
}

@Composable
private fun AxisBar(axis: MbtiAxis, firstPct: Int) {
    // Clamping keeps both poles within 0 to 100 and their sum at exactly 100. For example, 120
    // becomes first 100 and second 0.
    val first = firstPct.coerceIn(0, 100)
    val second = 100 - first
    // The comparison is strict, so a 50/50 tie highlights the second pole.
    val firstWins = first > 50
    Column {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Both labels show their own share, and only the winning side is bold and coloured.
            // For example, firstPct 70 gives a bold violet 70 percent on the first pole and a
            // muted 30 percent on the second.
            PoleLabel("${axis.firstName} (${axis.first})", first, xpViolet, firstWins)
            PoleLabel("${axis.secondName} (${axis.second})", second, gemCyan, !firstWins)
        }
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)),
        ) {
            // The two segments split the 12dp track by weight, so 70 and 30 fill 70 and 30 parts
            // of its width. A zero share is skipped, because Compose rejects a weight that is not
            // positive.
            if (first > 0) Box(Modifier.weight(first.toFloat()).fillMaxHeight().background(xpViolet))
            if (second > 0) Box(Modifier.weight(second.toFloat()).fillMaxHeight().background(gemCyan))
        }
    }
}

@Composable
private fun PoleLabel(name: String, pct: Int, color: Color, winning: Boolean) {
    // The winning pole takes its axis colour and bold weight; the other pole falls back to the
    // muted colour and normal weight.
    Text(
        "$name ${percent(pct)}",
        style = MaterialTheme.typography.labelLarge,
        color = if (winning) color else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = if (winning) FontWeight.Bold else FontWeight.Normal,
    )
}

/* --------------------------------------------------------------------- */
/*  Raven Progressive Matrices                                            */
/* --------------------------------------------------------------------- */

private fun RavenBand.tint(): Color = when (this) {
    // Because tint and cheer are when expressions over RavenBand with no else branch, any new band
    // must be given a branch in both before this code compiles.
    RavenBand.VERY_HIGH -> starGold
    RavenBand.ABOVE_AVERAGE -> correctGreen
    RavenBand.AVERAGE -> gemCyan
    RavenBand.BELOW_AVERAGE -> streakOrange
}

private fun RavenBand.cheer(): String = when (this) {
    RavenBand.VERY_HIGH -> "عالی! الگوها را خیلی خوب و سریع پیدا می‌کنی."
    RavenBand.ABOVE_AVERAGE -> "آفرین! ذهن الگویاب قوی‌ای داری."
    RavenBand.AVERAGE -> "خوب است! با حل معماهای تصویری بیشتر، از این هم بهتر می‌شوی."
    RavenBand.BELOW_AVERAGE -> "ناامید نشو! این مهارت با تمرین قوی‌تر می‌شود؛ چند وقت دیگر دوباره امتحان کن."
}

@Composable
private fun RavenResultView(r: RavenResult) {
    // The band colour is looked up once and reused for the score, the pill and the progress bar,
    // so all three always match.
    val tint = r.band.tint()
    SectionCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shows correct out of total, with both numbers converted to Persian digits.
            Text(
                "${r.correct.toPersianDigits()} از ${r.total.toPersianDigits()}",
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.ExtraBold,
                color = tint,
            )
            Text(
                "پاسخ درست",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(10.dp))
            Pill(r.band.title, tint)
            Spacer(Modifier.height(12.dp))
            Text(
                r.band.cheer(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("⏱", fontSize = 22.sp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "زمانی که گذاشتی",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    formatDuration(r.seconds),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The guard stops a total of 0 from dividing 0 by 0f, which would give NaN; in that case
        // the bar shows empty. For example, 18 correct out of 24 gives progress 0.75.
        ProgressBar(
            progress = if (r.total > 0) r.correct.toFloat() / r.total else 0f,
            color = tint,
        )
    }
}
