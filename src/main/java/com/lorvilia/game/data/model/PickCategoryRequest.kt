/*
 * Carries an optional step ID and subject ID, either of which may be null.
 */
package com.lorvilia.game.data.model

data class PickCategoryRequest(
    val stepId: String? = null,
    val subjectId: String? = null,
)
