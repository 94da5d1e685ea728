package com.lorvilia.game.ui.ranks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorvilia.game.data.model.LeaderboardRow

private class GlobalTabItemContent(
    private val items: List<LeaderboardRow>,
    private val askBook: (LeaderboardRow) -> Unit,
    private val selected: MutableState<LeaderboardRow?>,
    private val state: State<RanksUiState>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index comes from the lazy list and must be within items; an out-of-range index throws.
        val row = items[index]
        GlobalRow(
            row = row,
            onClick = { selected.value = row },
            false,
            challenge = if (row.isMe) {
                null
            } else {
                // Flags are read from state at composition, so a change in challenged or
                // challenging recomposes the row.
                ChallengeState(
                    challenged = state.value.challenged.contains(row.userId),
                    inProgress = state.value.challenging.contains(row.userId),
                    onClick = { askBook(row) },
                )
            },
        )
    }
}
