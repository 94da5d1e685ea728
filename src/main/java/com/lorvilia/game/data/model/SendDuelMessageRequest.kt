/*
 * Duel message payload in which the message id and the text are both optional.
 */
package com.lorvilia.game.data.model

data class SendDuelMessageRequest(
    val messageId: String? = null,
    val text: String? = null,
)
