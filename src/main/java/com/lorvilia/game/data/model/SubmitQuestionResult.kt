/*
 * Carries a question submission's id and status, with an optional code.
 */
package com.lorvilia.game.data.model

data class SubmitQuestionResult(
    val id: String,
    val code: String? = null,
    val status: String,
)
