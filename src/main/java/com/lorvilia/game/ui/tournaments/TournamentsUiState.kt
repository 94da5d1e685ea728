package com.lorvilia.game.ui.tournaments

import com.lorvilia.game.data.model.Tournament

/**
 * The list carries no membership flag, so the tournaments joined here are kept in [joinedIds].
 */
data class TournamentsUiState(
    val isLoading: Boolean = false,
    val tournaments: List<Tournament> = emptyList(),
    val error: String? = null,
    val joinedIds: Set<String> = emptySet(),
    val joiningId: String? = null,
    val message: String? = null,
)
