/*
 * Immutable member record: only id is required, and the other fields default to null, level 1,
 * zero or false.
 */
package com.lorvilia.game.data.model

data class ClassMember(
    val id: String,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val level: Int = 1,
    val xp: Int = 0,
    val isAdmin: Boolean = false,
    val isMe: Boolean = false,
    val joinedAt: String? = null,
    val stats: ClassMemberStats? = null,
)
