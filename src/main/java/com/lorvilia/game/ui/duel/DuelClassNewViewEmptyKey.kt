package com.lorvilia.game.ui.duel

// Default item key for the course grid: always null.
private object DuelClassNewViewEmptyKey : (Any?) -> Any? {
    /**
     * Ignores the course, so no course gets a key of its own.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
