package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.CohortView

// State of the league tab.
data class LeagueUiState(
    val isLoading: Boolean = false,
    val cohort: CohortView? = null,
    val error: String? = null,
)
