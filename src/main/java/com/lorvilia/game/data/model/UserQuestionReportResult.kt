/*
 * Holds whether a question report was recorded and a flag count; both must be supplied, since
 * neither has a default.
 */
package com.lorvilia.game.data.model

data class UserQuestionReportResult(
    val reported: Boolean,
    val flagCount: Int
)
