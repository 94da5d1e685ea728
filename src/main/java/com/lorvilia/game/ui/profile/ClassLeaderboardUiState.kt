/*
 * Holds the leaderboard's loading flag, entries and optional error text; by default it is idle,
 * empty and error-free.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassLeaderboardEntry

data class ClassLeaderboardUiState(
    val isLoading: Boolean = false,
    val entries: List<ClassLeaderboardEntry> = emptyList(),
    val error: String? = null
)
