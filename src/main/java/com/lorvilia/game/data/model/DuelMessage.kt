/*
 * Immutable duel message where only id is required; text defaults to empty and mine to false.
 */
package com.lorvilia.game.data.model

data class DuelMessage(
    val id: String,
    val senderId: String? = null,
    val mine: Boolean = false,
    val messageId: String? = null,
    val text: String = "",
    val createdAt: String? = null
)
