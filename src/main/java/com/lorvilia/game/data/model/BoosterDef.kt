package com.lorvilia.game.data.model

// ============================================================
// Boosters
// ============================================================

data class BoosterDef(
    val type: String,
    val title: String,
    val description: String? = null,
    val priceCoins: Int = 0,
    val priceGems: Int = 0
)
