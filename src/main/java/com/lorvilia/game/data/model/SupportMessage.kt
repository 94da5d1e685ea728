/*
 * Holds one message: an id, its text, a sender-side flag and an optional timestamp.
 */
package com.lorvilia.game.data.model

data class SupportMessage(
    val id: String,
    val text: String = "",
    val fromSupport: Boolean = false,
    val createdAt: String? = null,
)
