package com.lorvilia.game.ui.home

import com.lorvilia.game.data.model.LatestAppVersion

/** Disimpan di memori saja; hilang kalau app restart. */
internal object UpdateCheck {
    /**
     * Cleared on process restart, so the update prompt can reappear each launch.
     */
    var latest: LatestAppVersion? = null
    var dismissed: Boolean = false
}
