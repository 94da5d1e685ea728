/*
 * One shared RowScope lambda, created once, that renders a single Persian text label as button
 * content.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val reportCloseButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "بستن",
    )
}
