package com.lorvilia.game.data.model

/** A booster used in a duel. */
data class DuelBoosterRequest(
    val type: String,
)
