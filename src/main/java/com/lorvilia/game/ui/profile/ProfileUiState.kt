/*
 * Immutable profile screen state; the defaults mean not loading, not logging out, and no profile
 * or error.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.Profile

data class ProfileUiState(
    val isLoading: Boolean = false,
    val profile: Profile? = null,
    val error: String? = null,
    val isLoggingOut: Boolean = false
)
