/*
 * Returns a null content type for every index, after reading the row at that index.
 */
package com.lorvilia.game.ui.ranks

import com.lorvilia.game.data.model.LeagueMemberRow

private class LeagueTabNoContentType(
    private val items: List<LeagueMemberRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the row makes an out-of-range index throw rather than silently yielding null.
        items[index]
        return null
    }
}
