/*
 * Bundles course progress entries with a gap count, warning flag and optional lagging-course
 * details; defaults form an empty, warning-free result.
 */
package com.lorvilia.game.data.model

data class ProgressGapResult(
    val courses: List<CourseProgress> = emptyList(),
    val maxGap: Int = 0,
    val warning: Boolean = false,
    val laggingCourseId: String? = null,
    val laggingCourseTitle: String? = null,
    val message: String? = null
)
