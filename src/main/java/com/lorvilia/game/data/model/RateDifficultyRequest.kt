package com.lorvilia.game.data.model

/** Body of a difficulty vote. */
data class RateDifficultyRequest(
    val rating: Int
)
