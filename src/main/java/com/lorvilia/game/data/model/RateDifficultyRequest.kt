package com.lorvilia.game.data.model

/** Corps d'un vote de difficulté. */
data class RateDifficultyRequest(
    val rating: Int
)
