/*
 * Turns a per-row content-type function into one keyed by index, reading items[index] first;
 * out-of-range indexes throw.
 */
package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.LeaderboardRow

private class GlobalTabContentTypeAt(
    private val contentType: (LeaderboardRow) -> Any?,
    private val items: List<LeaderboardRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
