/*
 * Immutable grade-picker screen state; the defaults describe an idle screen with no grades and no
 * error.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.Grade

data class GradePickState(
    val isLoading: Boolean = false,
    val grades: List<Grade> = emptyList(),
    val isSaving: Boolean = false,
    val error: String? = null
)
