/*
 * Maps a list index to the key computed for the pair at that index.
 */
package com.lorvilia.game.ui.classbattle

import com.lorvilia.game.data.model.BattlePair

class BattleItemKey(
    private val key: (BattlePair) -> Any,
    private val pairs: List<BattlePair>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(pairs[index])
}
