package com.lorvilia.game.ui.duel

/**
 * The contentType of [LazyGridScope.items]: calls contentType on the item at the index.
 * (A class so that it can hold contentType and items.)
 */
internal class DuelNewViewContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within items, or this throws.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
