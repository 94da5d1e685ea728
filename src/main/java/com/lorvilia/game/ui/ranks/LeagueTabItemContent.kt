package com.lorvilia.game.ui.ranks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.LeagueMemberRow

private class LeagueTabItemContent(
    private val items: List<LeagueMemberRow>,
    private val total: Int,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Passing index and total lets each row know its position, for example row 2 of 10.
        LeagueRow(
            row = items[index],
            index = index,
            total = total,
        )
    }
}
