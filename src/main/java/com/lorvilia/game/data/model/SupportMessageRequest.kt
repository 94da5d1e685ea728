package com.lorvilia.game.data.model

/** A message to support. */
data class SupportMessageRequest(
    val text: String,
)
