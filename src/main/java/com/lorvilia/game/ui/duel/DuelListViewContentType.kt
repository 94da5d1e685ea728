package com.lorvilia.game.ui.duel

// Maps a list index to the content type of the challenge at that position.
private class DuelListViewContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must match a position in items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
