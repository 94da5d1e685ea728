package com.lorvilia.game.ui.duel

import com.lorvilia.game.data.model.ChallengeView

// Callback that declines the given challenge request.
internal class DuelListViewDeclineAction(
    private val vm: DuelViewModel,
    private val challenge: ChallengeView,
) : () -> Unit {
    override fun invoke() {
        // Declines using the matchId of the challenge captured when this action was built.
        vm.declineRequest(challenge.matchId)
    }
}
