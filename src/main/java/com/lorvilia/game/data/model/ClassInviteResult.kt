package com.lorvilia.game.data.model

// ===== 学级 =====
data class ClassInviteResult(
    val ok: Boolean = true,
    val alreadySent: Boolean = false,
    val joined: Boolean = false
)
