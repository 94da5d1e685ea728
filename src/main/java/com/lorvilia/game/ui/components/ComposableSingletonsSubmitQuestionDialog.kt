/*
 * Two top-level RowScope lambdas, each built once and reused, that each render a single Persian
 * text label for use as button content.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val submitCloseButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "بستن",
    )
}
internal val submitCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "انصراف",
    )
}
