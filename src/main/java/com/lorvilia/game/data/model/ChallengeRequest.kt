package com.lorvilia.game.data.model

/** Corpo de um pedido de desafio. */
data class ChallengeRequest(
    val opponentId: String,
    val courseId: String? = null
)
