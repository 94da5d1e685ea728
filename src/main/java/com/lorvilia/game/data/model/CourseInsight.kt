/*
 * Per-course answer counts with nullable accuracy and average time, which default to null.
 */
package com.lorvilia.game.data.model

data class CourseInsight(
    val courseId: String,
    val title: String = "",
    val color: String? = null,
    val answers: Int = 0,
    val correct: Int = 0,
    val accuracy: Double? = null,
    val avgTimeMs: Int? = null,
)
