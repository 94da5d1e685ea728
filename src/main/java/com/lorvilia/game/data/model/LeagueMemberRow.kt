/*
 * Holds one member's row in a league standing as an immutable value, keyed by userId, with
 * weeklyXp and an optional result text.
 */
package com.lorvilia.game.data.model

data class LeagueMemberRow(
    val rank:        Int    = 0,
    val userId:      String,
    val displayName: String? = null,
    val avatarKey:   String? = null,
    val city:        String? = null,
    val className:   String? = null,
    val weeklyXp:    Int    = 0,
    val result:      String? = null,
    val isMe:        Boolean = false
)
