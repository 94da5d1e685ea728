package com.lorvilia.game.data.model

/** Invites a player to the caller's class. */
data class ClassInviteRequest(
    val userId: String,
)
