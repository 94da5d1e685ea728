/*
 * Outcome of one quiz answer; every field has a default, so sparse payloads still construct.
 */
package com.lorvilia.game.data.model

data class AnswerQuizResult(
    val isCorrect: Boolean = false,
    val correct: String? = null,
    val explanation: String? = null,
    val nextIndex: Int? = null,
    val byPlayer: Boolean = false,
)
