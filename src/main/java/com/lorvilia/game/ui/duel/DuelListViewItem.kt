package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorvilia.game.data.model.ChallengeView

/**
 * The item lambda of [LazyListScope.items] that draws each duel request row of the list page.
 * (A class so that it can hold each row's ChallengeView, the UI state and the ViewModel.)
 */
internal class DuelListViewItem(
    private val items: List<ChallengeView>,
    private val state: DuelUiState,
    private val vm: DuelViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // The row shows busy while its matchId is in actingOnRequest.
        val busy = c.matchId in state.actingOnRequest
        // The accept lambda captures this row's c and is rebuilt on each recomposition.
        RequestRow(
            c,
            busy,
            null,
            { vm.declineRequest(c.matchId) },
        )
    }
}
