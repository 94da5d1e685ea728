package com.lorvilia.game.data.model

/** Reply to a vote; carries the question's overall rating. */
data class RateDifficultyResult(
    val questionId: String? = null,
    val myRating: Int = 0,
    val difficulty: Int = 3,
    val averageRating: Double = 0.0,
    val voteCount: Int = 0
)
