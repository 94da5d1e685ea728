package com.lorvilia.game.ui.duel

/** The default lambda of [LazyListScope.items]: always null. */
internal object DuelListViewNullContentType : (Any?) -> Any? {
    /**
     * A null content type puts every row in one shared reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
