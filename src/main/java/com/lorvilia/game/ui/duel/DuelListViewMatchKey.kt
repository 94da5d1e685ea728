package com.lorvilia.game.ui.duel

// Maps a list index to the key of the match at that position.
private class DuelListViewMatchKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
