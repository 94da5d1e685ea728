/*
 * Draws the winner row stored at a lazy-list index, reading nothing beyond items.
 */
package com.lorvilia.game.ui.campaigns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.CampaignWinnerRow

private class CampaignDetailWinnerRowItem(
    private val items: List<CampaignWinnerRow>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An out-of-range index throws before anything is drawn.
        val r = items[index]
        WinnerRow(r)
    }
}
