/*
 * Renders a five-star row that sends one difficulty rating per question through the app's report
 * repository. A tap updates local state before the network call, so the row fills and locks at
 * once. The launched coroutine then checks the result and clears both values only on
 * ApiResult.Error. Both values are remembered per questionId, so a new question starts with zero
 * stars and an unlocked row.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.ui.theme.streakOrange

import kotlinx.coroutines.launch

/**
 * 1–5 star difficulty rating for a question. Single-shot per question: once
 * submitted the row locks to a thank-you state. A failed submit resets the
 * row instead of crashing.
 */
@Composable
fun DifficultyRatingRow(questionId: String, modifier: Modifier = Modifier) {
    // The cast requires the application class to be MyApp; any other Application would throw
    // ClassCastException during composition.
    val app = LocalContext.current.applicationContext as MyApp
    // The scope is tied to this composition, so leaving the screen cancels a pending rating call
    // and its reset never runs.
    val scope = rememberCoroutineScope()
    var stars by remember(questionId) { mutableIntStateOf(0) }
    var submitted by remember(questionId) { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxWidth()) {
        // Failure resets submitted, which also brings the prompt text back.
        Text(
            text = if (submitted) "ممنون! سختی این سوال ثبت شد." else "این سوال چقدر سخت بود؟",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (i in 1..5) {
                // Tapping star 3 sets stars to 3, so icons 1–3 are filled and tinted orange while
                // 4 and 5 stay outlined.
                val filled = i <= stars
                Icon(
                    imageVector = if (filled) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    contentDescription = "سختی $i",
                    modifier = Modifier
                        .size(26.dp)
                        .clickable(enabled = !submitted) {
                            stars = i
                            // Setting submitted before launching disables every star on the next
                            // recomposition, so extra taps cannot send duplicate ratings while the
                            // request is pending.
                            submitted = true
                            scope.launch {
                                val result = app.serviceLocator.reportRepository.rateDifficulty(questionId, i)
                                // A failure re-arms the row so the learner can tap again.
                                if (result is ApiResult.Error) {
                                    submitted = false
                                    stars = 0
                                }
                            }
                        },
                    tint = if (filled) streakOrange else MaterialTheme.colorScheme.outline,
                )
            }
        }
    }
}
