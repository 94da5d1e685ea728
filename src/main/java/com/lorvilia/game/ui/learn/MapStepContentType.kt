package com.lorvilia.game.ui.learn

import com.lorvilia.game.data.model.StepNode

// Map step items all share a single (null) content type.
class MapStepContentType(private val items: List<StepNode>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indices still throw here, though every item returns null.
        items[index]
        return null
    }
}
