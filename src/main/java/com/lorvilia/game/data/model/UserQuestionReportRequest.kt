package com.lorvilia.game.data.model

/** Report of a player-made question. */
data class UserQuestionReportRequest(
    val reason: String,
)
