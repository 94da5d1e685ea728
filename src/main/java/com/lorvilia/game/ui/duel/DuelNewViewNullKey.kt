package com.lorvilia.game.ui.duel

/** 常に null を返す [LazyGridScope.items] の既定ラムダ。 */
internal object DuelNewViewNullKey : (Any?) -> Any? {
    /**
     * A null key makes the grid identify each cell by its position.
     */
    override fun invoke(item: Any?): Any? = null
}
