/*
 * Holds one shared composable that shows a fixed text label in a RowScope slot, ignoring the
 * scope.
 */
package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val achievementButtonLambda: @Composable (RowScope) -> Unit = lambda@{ _: RowScope ->
    Text("باشه")
    return@lambda Unit
}
