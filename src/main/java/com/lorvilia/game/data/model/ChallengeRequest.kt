package com.lorvilia.game.data.model

/** Body of a challenge request. */
data class ChallengeRequest(
    val opponentId: String,
    val courseId: String? = null
)
