/*
 * Screen state for awards: starts loading, then carries data or an error.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.AwardsMe

data class AwardsUiState(
    val loading: Boolean = true,
    val data: AwardsMe? = null,
    val error: String? = null,
)
