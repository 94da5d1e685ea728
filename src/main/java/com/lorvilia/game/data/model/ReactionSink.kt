package com.lorvilia.game.data.model

/** Cost of a reaction and the reactions already unlocked. */
data class ReactionSink(
    val cost: Int = 0,
    val unlocked: List<String> = emptyList()
)
