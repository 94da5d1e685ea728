/*
 * Request carrying a single required grade id, with no default.
 */
package com.lorvilia.game.data.model

data class SetGradeRequest(val gradeId: String)
