/*
 * Holds one match's state: course, round progress, both players, turn, current round, result,
 * rewards and messages.
 */
package com.lorvilia.game.data.model

/**
 * Only id and status are required; a bare match defaults to ranked, round 1 of 5, three questions
 * a round, zero rewards.
 */
data class MatchView(
    val id: String,
    val status: String,
    val mode: String = "RANKED",
    val courseId: String? = null,
    val courseTitle: String? = null,
    val gradeId: String? = null,
    val currentRound: Int = 1,
    val totalRounds: Int = 5,
    val questionsPerRound: Int = 3,
    val isBotOpponent: Boolean = false,
    val isChallenge: Boolean = false,
    val classBattleId: String? = null,
    val me: MatchMe? = null,
    val opponent: MatchOpponent? = null,
    val turn: MatchTurn? = null,
    val round: DuelRoundView? = null,
    val winnerId: String? = null,
    val myResult: String? = null,
    val finishedAt: String? = null,
    val coinReward: Int = 0,
    val xpReward: Int = 0,
    val messages: List<DuelMessage>? = null,
)
