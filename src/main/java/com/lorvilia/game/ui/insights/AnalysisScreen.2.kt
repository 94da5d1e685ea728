package com.lorvilia.game.ui.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.util.toPersianDigits

// This part of the file shows the summary card and the metric tile used by the analysis screen.
// It uses these members declared elsewhere in the file:
//   private fun pct(fraction: Double?): String
//   private fun seconds(ms: Int?): String
//   private fun accuracyTint(fraction: Double?): Color

@Composable
private fun SummaryCardContent(analysis: InsightsAnalysis) {
    // With zero answers every total below would be empty or undefined, so only the placeholder
    // text is shown and the metric row is skipped.
    if (analysis.totals.answers == 0) {
        Text(
            "هنوز سوالی جواب نداده‌ای؛ بعد از چند تمرین و نبرد، تحلیلت اینجا آماده می‌شود.",
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    // SpaceBetween spreads the three tiles across the full width; Top keeps their values aligned
    // when labels differ in height.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Metric("پاسخ‌ها", analysis.totals.answers.toPersianDigits())
        // Only the accuracy tile gets a tint, chosen by accuracyTint from the same fraction that
        // pct formats.
        Metric("درصد درست", pct(analysis.totals.accuracy), tint = accuracyTint(analysis.totals.accuracy))
        Metric("میانگین زمان", seconds(analysis.totals.avgTimeMs))
    }
    // Weighted accuracy may be null even when answers exist; the extra line and its spacer appear
    // only when a value is present.
    val weighted = analysis.totals.weightedAccuracy
    if (weighted != null) {
        Spacer(Modifier.height(8.dp))
        Text(
            "امتیاز دقت با در نظر گرفتن سختی سوال‌ها: ${pct(weighted)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
private fun Metric(label: String, value: String, tint: Color = MaterialTheme.colorScheme.onSurface) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The value is drawn above its label, bold and larger, so the number reads first.
        Text(value, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium, color = tint)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}
