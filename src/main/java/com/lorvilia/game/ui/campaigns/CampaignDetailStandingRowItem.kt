/*
 * Draws the standing row at a lazy-list index, flagging it when the campaign view's scope is
 * exactly "CLASS".
 */
package com.lorvilia.game.ui.campaigns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.CampaignStandingRow
import com.lorvilia.game.data.model.CampaignView

private class CampaignDetailStandingRowItem(
    private val items: List<CampaignStandingRow>,
    private val view: CampaignView,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val r = items[index]
        // The comparison is case-sensitive, so any other scope passes false.
        StandingRow(r, view.scope == "CLASS")
    }
}
