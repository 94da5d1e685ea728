package com.lorvilia.game.ui.engagement

class KeyAtIndexSecond(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any> {
    /**
     * Throws if index is outside items; the key is computed per item.
     */
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
