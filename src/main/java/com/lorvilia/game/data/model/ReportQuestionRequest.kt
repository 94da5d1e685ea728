/*
 * Pairs a question id with a free-text reason string for reporting that question.
 */
package com.lorvilia.game.data.model

data class ReportQuestionRequest(
    val questionId: String,
    val reason: String
)
