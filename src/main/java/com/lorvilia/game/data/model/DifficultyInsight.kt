package com.lorvilia.game.data.model

/** Accuracy / speed broken down by difficulty level. */
data class DifficultyInsight(
    val difficulty: Int,
    val answers: Int = 0,
    val correct: Int = 0,
    val accuracy: Double? = null,
    val avgTimeMs: Int? = null
)
