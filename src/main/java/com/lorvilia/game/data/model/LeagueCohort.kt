package com.lorvilia.game.data.model

// ── Weekly Cohort League ──────────────────────────────────────────────────────

data class LeagueCohort(
    val id:         String,
    val tier:       Int    = 1,
    val seasonWeek: Int    = 0,
    val isClosed:   Boolean = false,
    val createdAt:  String? = null
)
