/*
 * Shows each string the collected flow emits as a short snackbar; showSnackbar suspends until
 * dismissed, so queued messages appear one at a time.
 */
package com.lorvilia.game.ui.navigation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector<T>(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(
            message = value,
            duration = SnackbarDuration.Short,
        )
    }
}
