/*
 * Top-level composable lambdas, each created once and reused: one draws nothing, the other renders
 * a single Persian text label.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Intentionally empty slot content
internal val coursePickEmptyContent: @Composable () -> Unit = {
}
internal val coursePickCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "انصراف",
    )
}
