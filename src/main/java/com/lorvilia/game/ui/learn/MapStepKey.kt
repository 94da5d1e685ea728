/*
 * Looks up the step at an index and returns the key function's result for both.
 */
package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.StepNode

class MapStepKey(
    private val key: (Int, StepNode) -> Any,
    private val items: List<StepNode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
