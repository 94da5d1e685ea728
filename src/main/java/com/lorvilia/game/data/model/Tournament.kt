/*
 * Immutable tournament record where every field except id and title has a default, so it can be
 * built from partial data.
 */
package com.lorvilia.game.data.model

/**
 * prizePool maps string keys to RewardBundle values and is empty by default.
 */
data class Tournament(
    val id: String,
    val title: String,
    val gradeId: String? = null,
    val courseId: String? = null,
    val entryFeeCoins: Int = 0,
    val prizePool: Map<String, RewardBundle> = emptyMap(),
    val maxPlayers: Int = 0,
    val status: String = "SCHEDULED",
    val startAt: String? = null,
    val finishedAt: String? = null,
    val createdAt: String? = null,
)
