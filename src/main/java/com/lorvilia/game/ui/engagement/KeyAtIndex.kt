package com.lorvilia.game.ui.engagement

class KeyAtIndex(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any> {
    /**
     * Index must be within items; the key comes from the item itself.
     */
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
