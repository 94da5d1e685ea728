package com.lorvilia.game.data.model

// A class battle summarised for the battle list.
// - opponentClassName/opponentAvatarKey = the opposing class's name/avatar.
data class ClassBattleSummary(
    val id: String,
    val status: String,
    val opponentClassName: String? = null,
    val opponentAvatarKey: String? = null,
    val myWins: Int = 0,
    val theirWins: Int = 0,
    val draws: Int = 0,
    val result: String? = null,
    val createdAt: String? = null,
    val finishedAt: String? = null,
)
