package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lorvilia.game.data.model.Course

/**
 * The item lambda of [LazyGridScope.items] that draws each cell of the new-duel course list.
 * (A class so that it can hold each cell's Course, the UI state and the ViewModel.)
 */
internal class DuelNewViewCell(
    private val items: List<Course>,
    private val state: DuelUiState,
    private val blocked: Boolean,
    private val vm: DuelViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val c = items[index]
        CourseRow(
            course = c,
            waiting = state.waitingCounts[c.id] ?: 0,
            practicedFraction = practicedFraction(state, c.id),
            enabled = !state.loading && !blocked,
            onClick = remember(vm, c) { DuelNewCourseAction(vm, c) },
        )
    }
}
