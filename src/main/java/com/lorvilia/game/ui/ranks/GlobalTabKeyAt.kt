/*
 * Turns a per-row key function into an index lookup over the captured row list.
 */
package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.LeaderboardRow

private class GlobalTabKeyAt(
    private val key: (LeaderboardRow) -> Any,
    private val items: List<LeaderboardRow>,
) : (Int) -> Any? {
    /**
     * An index outside items throws before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
