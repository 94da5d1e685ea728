package com.lorvilia.game.ui.duel

// Maps a grid index to the key of the course at that position.
private class DuelClassNewViewKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items, so both must match.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
