/*
 * Holds one leaderboard entry as an immutable value; only userId is required, and level defaults
 * to 1 while rank and xp default to 0.
 */
package com.lorvilia.game.data.model

data class LeaderboardRow(
    val rank:        Int    = 0,
    val userId:      String,
    val displayName: String? = null,
    val avatarKey:   String? = null,
    val level:       Int    = 1,
    val xp:          Int    = 0,
    val city:        String? = null,
    val className:   String? = null,
    val isMe: Boolean = false
)
