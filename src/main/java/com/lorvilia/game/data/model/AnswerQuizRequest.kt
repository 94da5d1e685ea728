package com.lorvilia.game.data.model

/** Answer to one practice question. */
data class AnswerQuizRequest(
    val sessionId: String,
    val questionId: String,
    val chosen: String,
    val clientTimeMs: Int,
)
