/*
 * Immutable course record tied to a subject and grade by id strings.
 */
package com.lorvilia.game.data.model

/**
 * Equality compares every field, not just id.
 */
data class Course(
    val id: String,
    val subjectId: String,
    val gradeId: String,
    val title: String,
    val description: String? = null,
    val iconKey: String? = null,
    val color: String? = null,
    val order: Int = 0,
    val isPublished: Boolean = true,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
