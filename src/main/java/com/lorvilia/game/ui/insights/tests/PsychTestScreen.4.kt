package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.ui.components.ProgressBar
import com.lorvilia.game.ui.theme.starGold
import com.lorvilia.game.util.toPersianDigits

@Composable
fun NoteLine(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(starGold.copy(alpha = 0.12f))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("💡", style = MaterialTheme.typography.bodyMedium)
        // Weight lets long text wrap inside the row instead of pushing past the icon.
        Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
    }
}

// ── Question pages ───────────────────────────────────────────────────────────

@Composable
private fun Questions(
    kind: PsychTestKind,
    index: Int,
    total: Int,
    picked: Int,
    enabled: Boolean,
    onPick: (Int) -> Unit,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    val info = info(kind)
    // With total of zero no index is last, so the finish label never shows.
    val isLast = index == total - 1
    Column(Modifier.fillMaxSize()) {
        // Keyed by the question index so each question gets a fresh page.
        key(index) {
            ScrollPage(Modifier.weight(1f)) {
                Text(
                    "سؤال ${(index + 1).toPersianDigits()} از ${total.toPersianDigits()}",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
                // Progress counts the current question as done, e.g. question 3 of 10 fills 0.3;
                // total must be positive or this divides by zero.
                ProgressBar((index + 1f) / total, tint = info.tint)
                when (kind) {
                    // The item lists are indexed directly, so index must stay below the size of
                    // the list for this kind; total should match that size.
                    PsychTestKind.GARDNER -> GardnerQuestion(gardnerItems[index], picked, enabled, onPick)
                    PsychTestKind.MBTI -> MbtiQuestion(mbtiItems[index], picked, enabled, onPick)
                    PsychTestKind.RAVEN -> RavenQuestion(ravenItems[index], picked, enabled, onPick)
                }
            }
        }
        // Navigation: a previous button, and a next/finish button that's locked
        // until an answer is picked (so skipping is impossible).
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Previous is disabled on the first question, so onPrev never has to handle index 0.
            OutlinedButton(onClick = onPrev, enabled = index > 0, modifier = Modifier.weight(1f)) {
                Text("قبلی")
            }
            // Next stays off while picked is negative, so a negative picked means no answer yet,
            // and it is also off whenever enabled is false.
            OutlinedButton(onClick = onNext, enabled = enabled && picked >= 0, modifier = Modifier.weight(1f)) {
                Text(if (isLast) "پایان ✓" else "بعدی ◀")
            }
        }
    }
}
