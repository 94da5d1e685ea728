/*
 * Carries the required course id to enroll in; it has no default.
 */
package com.lorvilia.game.data.model

data class EnrollRequest(
    val courseId: String,
)
