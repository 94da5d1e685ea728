/*
 * Shared composable lambdas, each created once at top level so every caller reuses the same
 * instance. Those with a RowScope receiver fit row slots such as Material3 button content and emit
 * one Persian Text label. The two plain lambdas draw the back arrow icon.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val retryButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "تلاش دوباره",
    )
}
/**
 * The auto-mirrored arrow flips under right-to-left layout direction. It keeps the default content
 * tint.
 */
internal val backIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "بازگشت"
    )
}

// Intentionally empty row content
internal val emptyRowContent: @Composable (RowScope.() -> Unit) = {
}

/**
 * Same icon as backIconContent, but it reads the theme's primary colour from MaterialTheme at
 * composition time.
 */
internal val primaryBackIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "بازگشت",
        tint = MaterialTheme.colorScheme.primary,
    )
}


internal val exitConfirmButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "بله، خروج کن",
    )
}
internal val exitCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "لغو",
    )
}

/**
 * Shows the same text as exitConfirmButtonContent, but as a separate instance.
 */
internal val leaveConfirmButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "بله، خروج کن",
    )
}
internal val leaveCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "لغو",
    )
}
