package com.lorvilia.game.ui.duel

// Maps a list index to the content type of the match at that position.
private class DuelListViewMatchContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must stay within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
