package com.lorvilia.game.ui.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.WeakTopic
import com.lorvilia.game.ui.theme.WrongRed
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianDigits

// Content of the usage card: today's minutes, a per-day bar chart and the
// labels under it.
@Composable
private fun UsageCardContent(
    analysis: InsightsAnalysis,
    limit: Int,
    scale: Int,
) {
    Text(
        "امروز ${analysis.todayMinutes.toPersianDigits()} دقیقه بازی کرده‌ای.",
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
    )
    // The warning appears at exactly the limit too, matching the red-bar rule below, which also
    // uses >=.
    if (analysis.todayMinutes >= limit) {
        Spacer(Modifier.height(6.dp))
        Text(
            "⚠️ امروز بیش از ${(limit / 60).toPersianDigits()} ساعت بازی کرده‌ای؛" +
                " کمی استراحت کن و به چشم‌هایت فرصت بده.",
            color = WrongRed,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    Spacer(Modifier.height(10.dp))

    // Bar chart: one bar per day, red when that day reached the limit.
    Row(
        modifier = Modifier.fillMaxWidth().height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Bars are drawn in list order, left to right, so the labels below assume usage runs from
        // oldest to today.
        analysis.usage.forEach { day ->
            val over = day.minutes >= limit
            Box(
                modifier = Modifier.weight(1f)
                    .fillMaxHeight((day.minutes.toFloat() / scale).coerceIn(0.02f, 1f))
                    .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                    .background(if (over) WrongRed else XpViolet),
            )
        }
    }
    Spacer(Modifier.height(4.dp))
    // SpaceBetween puts the first label at the row's start and the second at its end, under the
    // first and last bars.
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
        Text(
            "۱۴ روز پیش",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            "امروز",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    Spacer(Modifier.height(6.dp))
    Text(
        "ستون قرمز یعنی آن روز بیش از ${(limit / 60).toPersianDigits()} ساعت در بازی بوده‌ای.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Returns the current state value.
 */
private fun State<AnalysisUiState>.value(): AnalysisUiState = value

/**
 * These overloads let a String or non-null WeakTopic be assigned to a state holder by one call.
 */
private fun MutableState<String>.bind(value: String) {
    this.value = value
}

private fun MutableState<WeakTopic?>.bind(value: WeakTopic) {
    this.value = value
}
