package com.lorvilia.game.data.model

/**
 * Per-course unlock progress.
 */
data class CourseProgress(
    val courseId: String,
    val title: String,
    val maxOrder: Int,
    val unlockedCount: Int,
)
