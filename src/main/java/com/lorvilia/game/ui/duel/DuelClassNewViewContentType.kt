package com.lorvilia.game.ui.duel

// Maps a grid index to the content type of the course at that position.
private class DuelClassNewViewContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the lookup throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
