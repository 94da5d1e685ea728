package com.lorvilia.game.data.model

/** Retour après un vote ; expose la note agrégée de la question. */
data class RateDifficultyResult(
    val questionId: String? = null,
    val myRating: Int = 0,
    val difficulty: Int = 3,
    val averageRating: Double = 0.0,
    val voteCount: Int = 0
)
