package com.lorvilia.game.ui.notifications

/** Default per-item function that yields no value for any item. */
object DefaultItemContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
