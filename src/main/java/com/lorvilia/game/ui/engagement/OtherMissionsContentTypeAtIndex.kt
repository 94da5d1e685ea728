package com.lorvilia.game.ui.engagement

class OtherMissionsContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; the type is taken from the item.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
