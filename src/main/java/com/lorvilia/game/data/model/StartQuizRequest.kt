/*
 * Quiz start request naming a step or a course, both nullable.
 */
package com.lorvilia.game.data.model

data class StartQuizRequest(
    val stepId: String? = null,
    val courseId: String? = null,
)
