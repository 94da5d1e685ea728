package com.lorvilia.game.ui.home

import com.lorvilia.game.data.model.LatestAppVersion

/** Kept in memory only; lost when the app restarts. */
internal object UpdateCheck {
    /**
     * Cleared on process restart, so the update prompt can reappear each launch.
     */
    var latest: LatestAppVersion? = null
    var dismissed: Boolean = false
}
