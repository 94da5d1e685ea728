/*
 * Adapts a key function taking both position and row into a lookup by index alone.
 */
package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.LeagueMemberRow

private class LeagueTabKeyAt(
    private val key: (Int, LeagueMemberRow) -> Any,
    private val items: List<LeagueMemberRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(index, items[index])
}
