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
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.util.toPersianDigits

// Per-course bar row and the course accuracy card of AnalysisScreen.kt.
// Members declared elsewhere in this file that this code uses:
//   private fun pct(fraction: Double?): String
//   private fun seconds(ms: Int?): String
//   private fun accuracyTint(fraction: Double?): Color
@Composable
private fun BarRow(label: String, fraction: Float, value: String, tint: Color, sub: String? = null) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the label take the leftover width, so the value text stays at the
            // row's end.
            Text(label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = tint, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(4.dp))
        ProgressBar(progress = fraction, color = tint)
        // The sub line is optional; when it is null the row ends right after the bar.
        if (sub != null) Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun CourseAccuracyCard(analysis: InsightsAnalysis) {
    // With no courses the whole card is left out, so no empty titled section appears.
    if (analysis.byCourse.isEmpty()) return
    SectionCard(title = "دقت در هر درس") {
        // Lowest accuracy first.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // sortedBy puts null accuracies before every number, so courses with no accuracy come
            // first, then the rest from lowest to highest; the sort is stable, so equal values
            // keep their byCourse order.
            for (course in analysis.byCourse.sortedBy { it.accuracy }) {
                // A null accuracy draws an empty bar, while pct and accuracyTint get the raw null
                // to choose their own text and colour.
                BarRow(
                    label = course.title,
                    fraction = (course.accuracy ?: 0.0).toFloat(),
                    value = pct(course.accuracy),
                    tint = accuracyTint(course.accuracy),
                    sub = "${course.answers.toPersianDigits()} پاسخ · میانگین ${seconds(course.avgTimeMs)}",
                )
            }
        }
    }
}
