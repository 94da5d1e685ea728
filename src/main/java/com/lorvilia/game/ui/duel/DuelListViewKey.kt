package com.lorvilia.game.ui.duel

// Maps a list index to the key of the challenge at that position.
private class DuelListViewKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index beyond the end of items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
