/*
 * Groups constant label composables: short button labels typed as RowScope content, plus one bold
 * question heading styled from MaterialTheme.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Compose singletons for PsychTestScreen.kt.
 */
@Suppress("unused")
object ComposableSingletonsPsychTestScreen {

    val lambda_retryButton: @Composable RowScope.() -> Unit = {
        Text("تلاش دوباره")
    }

    /**
     * With no RowScope receiver, this heading fits any plain composable slot rather than button
     * content.
     */
    val lambda_questionTitle: @Composable () -> Unit = {
        Text(
            text = "کدام جمله بیشتر شبیه توست؟",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    val lambda_previousOutlined: @Composable RowScope.() -> Unit = {
        Text("قبلی")
    }

    val lambda_backOutlined: @Composable RowScope.() -> Unit = {
        Text("بازگشت")
    }

    @JvmField
    val lambda_backOutlined2: @Composable RowScope.() -> Unit = @Composable {
        Text("بازگشت")
    }
}
