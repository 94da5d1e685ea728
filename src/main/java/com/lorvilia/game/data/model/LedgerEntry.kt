package com.lorvilia.game.data.model

// ── Economy ───────────────────────────────────────────────────────────────────

data class LedgerEntry(
    val id:           String,
    val userId:       String? = null,
    val currency:     String,
    val amount:       Int,
    val source:       String,
    val refType:      String? = null,
    val refId:        String? = null,
    val balanceAfter: Int = 0,
    val createdAt:    String? = null
)
