package com.lorvilia.game.ui.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.GemCyan
import com.lorvilia.game.util.toPersianDigits
import kotlin.math.max

// ---------------------------------------------------------------------------
// Difficulty card (speed ↔ accuracy)
// ---------------------------------------------------------------------------

@Composable
private fun DifficultyCard(analysis: InsightsAnalysis) {
    // With no difficulty rows nothing is drawn, not even an empty card.
    if (analysis.byDifficulty.isEmpty()) return
    // Bars scale against the slowest difficulty; null times count as 0, and the floor of 1 keeps
    // the division below from dividing by zero when every time is missing or zero.
    val maxMs = analysis.byDifficulty.maxOf { it.avgTimeMs ?: 0 }.coerceAtLeast(1)
    SectionCard(
        title = "سرعت و دقت بر اساس سختی سوال",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            analysis.byDifficulty.forEach { d ->
                val label = "سختی ${d.difficulty.toPersianDigits()} از ۵"
                BarRow(
                    label = label,
                    fraction = (d.accuracy ?: 0.0).toFloat(),
                    valueText = pct(d.accuracy),
                    barColor = accuracyTint(d.accuracy),
                    detail = "${d.answers.toPersianDigits()} پاسخ · میانگین زمان ${seconds(d.avgTimeMs)}",
                )
                // The time bar is relative to the slowest level, so the slowest always fills it
                // completely.
                ProgressBar(
                    fraction = (d.avgTimeMs ?: 0).toFloat() / maxMs,
                    color = GemCyan,
                )
            }
            Text(
                text = "نوار رنگی دقت است و نوار آبی زمان پاسخ؛ اگر در سوال‌های آسان کند یا در سوال‌های سخت عجول هستی، اینجا پیداست.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Usage card (minutes per day vs daily limit)
// ---------------------------------------------------------------------------

@Composable
private fun UsageCard(analysis: InsightsAnalysis) {
    // The floor of 1 keeps a zero or negative limit from becoming a zero scale.
    val dailyLimit = analysis.dailyLimitMinutes.coerceAtLeast(1)
    // Scale is the larger of the limit and the busiest day, so a day over the limit still fits:
    // limit 30 with a 45-minute day gives a scale of 45.
    val maxMinutes = max(dailyLimit, analysis.usage.maxOfOrNull { it.minutes } ?: 0)
    SectionCard(
        title = "زمان حضور در بازی",
    ) {
        UsageCardBody(analysis = analysis, dailyLimit = dailyLimit, maxMinutes = maxMinutes)
    }
}
