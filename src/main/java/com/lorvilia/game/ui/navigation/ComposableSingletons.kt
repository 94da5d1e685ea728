package com.lorvilia.game.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Holds composable lambdas created once and reused instead of being rebuilt on each recomposition.
 */
object ComposableSingletons {
    object AppNavigation {
        // Content of the confirm button in the auth screen.
        internal val okText: @Composable RowScope.() -> Unit = {
            Text("باشه")
        }
    }
}
