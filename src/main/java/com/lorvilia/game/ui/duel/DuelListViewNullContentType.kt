package com.lorvilia.game.ui.duel

/** 常に null を返す [LazyListScope.items] の既定ラムダ。 */
internal object DuelListViewNullContentType : (Any?) -> Any? {
    /**
     * A null content type puts every row in one shared reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
