/*
 * Bundles one campaign with its standings and winners, both empty by default.
 */
package com.lorvilia.game.data.model

data class CampaignDetail(
    val campaign: CampaignView,
    val standings: List<CampaignStandingRow> = emptyList(),
    val winners: List<CampaignWinnerRow> = emptyList(),
)
