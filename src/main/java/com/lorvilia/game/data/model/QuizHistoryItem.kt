package com.lorvilia.game.data.model

/** A finished quiz session. */
data class QuizHistoryItem(
    val id: String,
    val mode: String = "PRACTICE",
    val stepId: String? = null,
    val status: String = "FINISHED",
    val totalCount: Int = 0,
    val correctCount: Int = 0,
    val scorePercent: Int = 0,
    val starsEarned: Int = 0,
    val xpEarned: Int = 0,
    val startedAt: String? = null,
    val finishedAt: String? = null
)
