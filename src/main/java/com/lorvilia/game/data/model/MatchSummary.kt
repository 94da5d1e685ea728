/*
 * Immutable match snapshot; only id and status are required, so a bare instance reads as RANKED,
 * round 0 of 5, scores 0.
 */
package com.lorvilia.game.data.model

data class MatchSummary(
    val id: String,
    val status: String,
    val mode: String = "RANKED",
    val courseId: String? = null,
    val currentRound: Int = 0,
    val totalRounds: Int = 5,
    val isBotOpponent: Boolean = false,
    val isChallenge: Boolean = false,
    val myScore: Int = 0,
    val opponentScore: Int = 0,
    val opponent: MatchOpponent? = null,
    val turnIsMine: Boolean = false,
    val winnerId: String? = null,
    val myResult: String? = null,
    val createdAt: String? = null,
    val turnDeadline: String? = null,
    val finishedAt: String? = null,
)
