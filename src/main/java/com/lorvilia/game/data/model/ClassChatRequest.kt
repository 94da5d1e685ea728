package com.lorvilia.game.data.model

/** A class chat message. */
data class ClassChatRequest(
    val text: String,
)
