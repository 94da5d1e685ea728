package com.lorvilia.game.data.model

// ============================================================
// Battle
// ============================================================

data class BattlePlayer(
    val userId: String,
    val displayName: String? = null,
    val avatarKey: String? = null,
    val level: Int = 1
)
