/*
 * Flag raised on a question with a required reason; status starts as OPEN, user and creation time
 * optional.
 */
package com.lorvilia.game.data.model

data class QuestionFlag(
    val id: String,
    val questionId: String,
    val userId: String? = null,
    val reason: String,
    val status: String = "OPEN",
    val createdAt: String? = null
)
