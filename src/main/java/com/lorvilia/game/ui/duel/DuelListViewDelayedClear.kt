package com.lorvilia.game.ui.duel

import kotlinx.coroutines.delay

// Clears the request notice after three seconds.
internal suspend fun clearRequestNoticeAfterDelay(vm: DuelViewModel) {
    // If the calling coroutine is cancelled during this delay, the notice is never cleared.
    delay(3_000)
    vm.clearRequestNotice()
}
