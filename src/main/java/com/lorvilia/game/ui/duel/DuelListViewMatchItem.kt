package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorvilia.game.data.model.MatchSummary

// List item content: one match row that opens the match on click.
private class DuelListViewMatchItem(
    private val items: List<Any?>,
    private val vm: DuelViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Entries must be MatchSummary; any other type throws ClassCastException when the row
        // composes.
        val m = items[index] as MatchSummary
        MatchRow(match = m, onOpen = { vm.openMatch(m.id) })
    }
}
