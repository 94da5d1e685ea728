package com.lorvilia.game.data.model

// ===== Class invites =====
data class ClassInviteView(
    val id: String,
    val className: String? = null,
    val school: String? = null,
    val city: String? = null,
    val memberCount: Int = 0,
    val inviterName: String? = null,
    val inviterAvatarKey: String? = null,
    val createdAt: String? = null
)
