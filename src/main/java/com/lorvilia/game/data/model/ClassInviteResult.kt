package com.lorvilia.game.data.model

// ===== Class =====
data class ClassInviteResult(
    val ok: Boolean = true,
    val alreadySent: Boolean = false,
    val joined: Boolean = false
)
