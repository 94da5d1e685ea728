package com.lorvilia.game.data.model

/** One side of a battle pairing. */
data class BattlePairSide(
    val userId: String = "",
    val displayName: String? = null,
    val avatarKey: String? = null,
    val score: Int = 0
)
