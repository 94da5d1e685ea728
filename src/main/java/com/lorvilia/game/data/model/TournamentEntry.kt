/*
 * Records one user's entry in a tournament, linked by tournamentId; rank stays null unless it is
 * given.
 */
package com.lorvilia.game.data.model

data class TournamentEntry(
    val id: String,
    val tournamentId: String,
    val userId: String,
    val score: Int = 0,
    val rank: Int? = null,
    val eliminatedAt: String? = null,
    val joinedAt: String? = null,
)
