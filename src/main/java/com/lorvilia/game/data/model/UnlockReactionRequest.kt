package com.lorvilia.game.data.model

/** Unlocks a duel reaction. */
data class UnlockReactionRequest(
    val messageId: String,
)
