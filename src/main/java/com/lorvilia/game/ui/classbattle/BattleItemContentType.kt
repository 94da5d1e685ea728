/*
 * Adapts a content-type function on battle pairs into a lookup by list index over a fixed pair
 * list.
 */
package com.lorvilia.game.ui.classbattle

import com.lorvilia.game.data.model.BattlePair

class BattleItemContentType(
    private val contentType: (BattlePair) -> Any?,
    private val pairs: List<BattlePair>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside pairs.
     */
    override fun invoke(index: Int): Any? = contentType(pairs[index])
}
