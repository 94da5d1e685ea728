/*
 * Holds fixed composable lambdas as singleton values, so each caller gets the same instance on
 * every recomposition and no new lambda is allocated; each one only emits Text.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsSeasonRewardsScreen {
    /**
     * The RowScope receiver matches the content slot shape of Material3 buttons; this lambda shows
     * one fixed label.
     */
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text("تلاش دوباره")
    }

    internal val copyButtonContent: @Composable RowScope.() -> Unit = {
        Text("کپی")
    }

    internal val channelInfoContent: @Composable () -> Unit = {
        Text(
            "کانال درسی\u200cچی",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            "برای اطلاع از جوایز و تخفیف\u200cهای مناسبتی به کانال ما سر بزن.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
