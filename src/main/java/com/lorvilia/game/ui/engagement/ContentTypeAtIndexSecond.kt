package com.lorvilia.game.ui.engagement

class ContentTypeAtIndexSecond(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    /**
     * Throws for an index outside items; the type is taken from the item.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
