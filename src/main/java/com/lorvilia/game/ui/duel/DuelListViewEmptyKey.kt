package com.lorvilia.game.ui.duel

// Default item key for the duel list: always null.
private object DuelListViewEmptyKey : (Any?) -> Any? {
    /**
     * Ignores the match, so no match gets a key of its own.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
