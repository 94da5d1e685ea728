package com.lorvilia.game.ui.duel

/** The default lambda of [LazyListScope.items]: always null. */
internal object DuelListViewNullKey : (Any?) -> Any? {
    /**
     * A null key makes the list identify each row by its position.
     */
    override fun invoke(item: Any?): Any? = null
}
