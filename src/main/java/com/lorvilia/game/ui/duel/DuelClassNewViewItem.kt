package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.lorvilia.game.data.model.Course

// Grid cell content: one course row that starts class-duel matchmaking on click.
private class DuelClassNewViewItem(
    private val items: List<Any?>,
    private val state: DuelUiState,
    private val vm: DuelViewModel,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry must be a Course; anything else throws ClassCastException here.
        val course = items[index] as Course
        // The row is enabled only while state is not loading.
        CourseRow(
            course,
            0,
            practicedFraction(state, course.id),
            !state.loading,
            { vm.classDuelMatchmake(course.id) },
        )
    }
}
