package com.lorvilia.game.ui.duel

/**
 * The key of [LazyListScope.items]: calls key on the item at the index.
 * (A class so that it can hold key and items.)
 */
internal class DuelListViewKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The boxed index must be a Number, or the cast throws.
     */
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
