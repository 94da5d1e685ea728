/*
 * Suspends for 3500 ms, then clears the view model's challenge notice.
 */
package com.lorvilia.game.ui.ranks

import kotlinx.coroutines.delay

suspend fun clearChallengeNoticeAfterDelay(vm: RanksViewModel) {
    delay(3500)
    vm.clearChallengeNotice()
}
