/*
 * Shows each reward bundle from a flow as a snackbar, with the text built by rewardMessage.
 * showSnackbar suspends, so the next bundle waits.
 */
package com.lorvilia.game.ui.engagement

import androidx.compose.material3.SnackbarHostState

import com.lorvilia.game.data.model.RewardBundle

import kotlinx.coroutines.flow.FlowCollector

internal class RewardBundleCollector(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<RewardBundle> {
    override suspend fun emit(bundle: RewardBundle) {
        snackbarHostState.showSnackbar(rewardMessage(bundle))
    }
}
