package com.lorvilia.game.data.model

// ===== Class duel =====
data class ClassDuelInfo(
    val eligible: Boolean = false,
    val reason: String? = null,
    val classCode: String? = null,
    val memberCount: Int = 0,
    val className: String? = null,
    val school: String? = null
)
