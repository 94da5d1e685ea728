package com.lorvilia.game.ui.duel

/** The default lambda of [LazyGridScope.items]: always null. */
internal object DuelNewViewNullKey : (Any?) -> Any? {
    /**
     * A null key makes the grid identify each cell by its position.
     */
    override fun invoke(item: Any?): Any? = null
}
