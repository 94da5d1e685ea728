package com.lorvilia.game.ui.engagement

import com.lorvilia.game.data.model.MissionProgress

class OtherMissionsKeyAtIndex(
    private val key: (MissionProgress) -> Any,
    private val items: List<MissionProgress>
) : (Int) -> Any {
    /**
     * Throws if index is outside items; the key is computed per item.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
