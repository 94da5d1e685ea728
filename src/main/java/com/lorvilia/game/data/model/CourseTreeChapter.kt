/*
 * A course chapter holding its position value and its list of steps.
 */
package com.lorvilia.game.data.model

data class CourseTreeChapter(
    val id: String,
    val title: String,
    val order: Int = 0,
    val steps: List<CourseTreeStep> = emptyList()
)
