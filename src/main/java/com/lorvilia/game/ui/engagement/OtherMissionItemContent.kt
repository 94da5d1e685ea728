package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lorvilia.game.data.model.MissionProgress

class OtherMissionItemContent(
    private val items: List<MissionProgress>,
    private val vm: EngagementViewModel,
    private val stateDelegate: State<EngagementUiState>
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val mission = items.get(index)
        // Reading state.value inside composition recomposes this item whenever the claiming id
        // changes.
        val loadingMissionId = stateDelegate.value.claimingMissionId
        // Loading is shown only on the matching mission's card.
        MissionCard(
            mission,
            loadingMissionId == mission.missionId,
            { vm.claim(mission.missionId) }
        )
    }
}
