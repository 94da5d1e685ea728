package com.lorvilia.game.data.model

/** Ends a practice session. */
data class FinishQuizRequest(
    val sessionId: String,
)
