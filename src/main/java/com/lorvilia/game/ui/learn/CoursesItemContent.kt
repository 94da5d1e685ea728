package com.lorvilia.game.ui.learn

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.ui.components.SectionCard

class CoursesItemContent(
    private val items: List<Course>,
    private val state: LearnUiState,
    private val vm: LearnViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val course = items[index]
        // A null or unparseable course colour falls back to the theme's primary colour.
        val c = parseColorOrNull(course.color) ?: MaterialTheme.colorScheme.primary
        val progress = state.progressGap?.courses?.firstOrNull { it.courseId == course.id }
        // Progress with maxOrder of zero or less is dropped, so the fraction never divides by
        // zero.
        val totalSteps = progress?.takeIf { it.maxOrder > 0 }
        // Fraction of unlocked steps, clamped to [0, 1]; 0 when there is no usable progress.
        val progressFrac = totalSteps?.let {
            (it.unlockedCount.toFloat() / it.maxOrder).coerceIn(0f, 1f)
        } ?: 0f
        // Tapping the card opens the course; the card body shows the fraction, e.g. 3 unlocked of
        // 12 gives 0.25.
        SectionCard(
            modifier = Modifier.clickable(onClick = {vm.openCourse(course.id)}),
            content = {CardContent(progressFrac, c, course, state)}
        )
    }
}
