package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorvilia.game.data.model.ChallengeView

// List item content: one incoming challenge with accept and decline actions.
private class DuelListViewChallengeItem(
    private val items: List<Any?>,
    private val state: DuelUiState,
    private val vm: DuelViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be a ChallengeView; other types throw ClassCastException.
        val view = items[index] as ChallengeView
        // True while this match's id is in actingOnRequest; it is passed to RequestRow as acting.
        val acting = state.actingOnRequest.contains(view.matchId)
        RequestRow(
            challenge = view,
            acting = acting,
            onAccept = { vm.acceptRequest(view.matchId) },
            onDecline = { vm.declineRequest(view.matchId) },
        )
    }
}
