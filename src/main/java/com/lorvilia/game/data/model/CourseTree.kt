package com.lorvilia.game.data.model

/**
 * A course together with its chapters.
 */
data class CourseTree(
    val id: String,
    val title: String,
    val description: String? = null,
    val subjectId: String,
    val gradeId: String,
    val iconKey: String? = null,
    val color: String? = null,
    val isPublished: Boolean = true,
    val chapters: List<CourseTreeChapter> = emptyList(),
)
