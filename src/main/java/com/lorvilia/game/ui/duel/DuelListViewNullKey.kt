package com.lorvilia.game.ui.duel

/** 常に null を返す [LazyListScope.items] の既定ラムダ。 */
internal object DuelListViewNullKey : (Any?) -> Any? {
    /**
     * A null key makes the list identify each row by its position.
     */
    override fun invoke(item: Any?): Any? = null
}
