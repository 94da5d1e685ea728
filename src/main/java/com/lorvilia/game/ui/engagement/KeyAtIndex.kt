/*
 * Turns a per-mission key function into a lookup by position, so each row's key is read from
 * items.
 */
package com.lorvilia.game.ui.engagement

import com.lorvilia.game.data.model.MissionProgress

class KeyAtIndex(
    private val key: (MissionProgress) -> Any,
    private val items: List<MissionProgress>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
