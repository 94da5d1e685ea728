/*
 * Provides one reusable fallback message composable that says a result's details are unavailable
 * and suggests retaking the test.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Compose singletons for PsychResultViews.kt.
 */
@Suppress("unused")
object ComposableSingletonsPsychResultViews {

    /**
     * Typography and color come from MaterialTheme at composition time, so the text follows
     * whatever theme wraps its call site.
     */
    val lambda_resultDetails: @Composable () -> Unit = {
        Text(
            text = "جزئیات این نتیجه در دسترس نیست. اگر دوست داری، تست را دوباره بده.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
