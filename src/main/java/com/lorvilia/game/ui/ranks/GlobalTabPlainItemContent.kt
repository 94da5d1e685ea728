package com.lorvilia.game.ui.ranks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.LeaderboardRow

private class GlobalTabPlainItemContent(
    private val items: List<LeaderboardRow>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; the list must match the count given to the lazy list.
        val row = items[index]
        // No click or challenge here; only the current user's row is highlighted.
        GlobalRow(row = row, highlightMe = row.isMe)
    }
}
