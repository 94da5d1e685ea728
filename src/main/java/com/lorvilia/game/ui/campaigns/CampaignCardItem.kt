/*
 * Draws the campaign at a lazy-list index as a card whose click opens that campaign's id.
 */
package com.lorvilia.game.ui.campaigns

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorvilia.game.data.model.CampaignView

private class CampaignCardItem(
    private val items: List<CampaignView>,
    private val vm: CampaignsViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws IndexOutOfBoundsException if index is outside items.
        val c = items[index]
        CampaignCard(c) { vm.open(c.id) }
    }
}
