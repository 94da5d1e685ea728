/*
 * Immutable message record that needs only id; the sender fields and createdAt default to null,
 * and mine defaults to false.
 */
package com.lorvilia.game.data.model

data class ClassMessage(
    val id: String,
    val senderId: String? = null,
    val senderName: String? = null,
    val senderAvatarKey: String? = null,
    val mine: Boolean = false,
    val text: String = "",
    val createdAt: String? = null,
)
