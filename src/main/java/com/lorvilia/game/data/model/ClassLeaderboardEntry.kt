package com.lorvilia.game.data.model

// ===== Class leaderboard =====
data class ClassLeaderboardEntry(
    val classCode: String? = null,
    val classId: String? = null,
    val avatarKey: String? = null,
    val isMine: Boolean = false,
    val className: String? = null,
    val school: String? = null,
    val city: String? = null,
    val memberCount: Int = 0,
    val totalXp: Int = 0
)
