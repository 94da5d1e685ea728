package com.lorvilia.game.data.model

/**
 * A user's enrollment in a course.
 */
data class CourseEnrollment(
    val id: String,
    val userId: String,
    val courseId: String,
    val enrolledAt: String? = null,
    val lastPlayedAt: String? = null,
)
