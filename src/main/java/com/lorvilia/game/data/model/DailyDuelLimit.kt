package com.lorvilia.game.data.model

/** Snapshot of today's duel limit. */
data class DailyDuelLimit(
    val count: Int = 0,
    val max: Int = 6,
    val needsPayment: Boolean = false,
    val allowed: Boolean = true,
    val hasPracticed: Boolean = true,
    val blockedReason: String? = null,
    val extraCost: Int = 2,
    val extraCurrency: String = "GEM"
)
