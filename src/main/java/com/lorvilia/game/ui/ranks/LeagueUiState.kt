package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.CohortView

// 등급전 탭 상태.
data class LeagueUiState(
    val isLoading: Boolean = false,
    val cohort: CohortView? = null,
    val error: String? = null,
)
