package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.wrongRed

// This part of the file holds the summary shown for a finished result, the save
// status line with its retry action, and small helpers that set state or read
// callbacks from state.

@Composable
private fun ResultSummary(body: PsychTestResultBody) {
    Text("نتیجه‌ی تو", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
    Spacer(Modifier.height(8.dp))
    val summary = body.summary
    Text(summary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

@Composable
private fun SaveStatus(saving: Boolean, failed: Boolean, done: Boolean, onRetry: () -> Unit) {
    // The branches are checked in order, so saving outranks failed and failed outranks done. When
    // all three flags are false, nothing is drawn.
    if (saving) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
            Text("در حال ذخیره‌ی نتیجه…", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onBackground)
        }
    } else if (failed) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(wrongRed.copy(alpha = 0.12f)).padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the message take the leftover width, so the retry button keeps its
            // natural size at the end of the row.
            Text("ذخیره نشد؛ دوباره تلاش کن", modifier = Modifier.weight(1f), color = wrongRed, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onRetry) { Text("تلاش مجدد") }
        }
    } else if (done) {
        Text("✓ نتیجه ذخیره شد", style = MaterialTheme.typography.bodySmall, color = correctGreen)
    }
}

/**
 * Writing to state.value is what schedules recomposition for readers of the phase.
 */
private inline fun setPhase(state: MutableState<Phase>, phase: Phase) { state.value = phase }

/**
 * Pass a new array here. IntArray equality is by reference, so changing the current array in place
 * would not count as a change to the state.
 */
private inline fun setAnswers(state: MutableState<IntArray>, answers: IntArray) { state.value = answers }

/**
 * This reads the value at call time, so a suspended caller uses the newest check lambda, not one
 * captured earlier.
 */
private inline fun resultCheckOf(state: State<suspend (PsychTestResultBody) -> Boolean>): suspend (PsychTestResultBody) -> Boolean = state.value

/**
 * This returns the retry action current at the moment of reading.
 */
private inline fun onRetryOf(state: State<() -> Unit>): () -> Unit = state.value
