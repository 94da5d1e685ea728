/*
 * Reusable composable lambdas for scratchpad controls, each created once at top level. Every one
 * takes a RowScope receiver, so it can fill row slots such as button content. One pairs an edit
 * icon with a label. Two show a lone 18dp icon, and one shows only text.
 */
package com.lorvilia.game.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val scratchpadButtonContent: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.size(6.dp))
    Text(
        text = "چک\u200cنویس",
    )
}
/**
 * A lone icon has no text beside it, so its content description is what accessibility services
 * read out.
 */
internal val scratchpadUndoIcon: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Undo,
        contentDescription = "برگرد",
        modifier = Modifier.size(18.dp)
    )
}
internal val scratchpadClearIcon: @Composable (RowScope.() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "پاک کن",
        modifier = Modifier.size(18.dp)
    )
}
internal val scratchpadCloseButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "بستن",
    )
}
