/*
 * Immutable screen state with separate loading and error fields for the list and for the opened
 * detail.
 */
package com.lorvilia.game.ui.campaigns

import com.lorvilia.game.data.model.CampaignDetail
import com.lorvilia.game.data.model.CampaignView

data class CampaignsUiState(
    val isLoading: Boolean = false,
    val campaigns: List<CampaignView>? = null,
    val error: String? = null,
    val openId: String? = null,
    val detail: CampaignDetail? = null,
    val detailLoading: Boolean = false,
    val detailError: String? = null,
)
