package com.lorvilia.game.data.model

/** Coût des réactions et liste des réactions débloquées. */
data class ReactionSink(
    val cost: Int = 0,
    val unlocked: List<String> = emptyList()
)
