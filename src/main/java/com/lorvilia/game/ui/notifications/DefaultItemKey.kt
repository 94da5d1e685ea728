package com.lorvilia.game.ui.notifications

/** Default per-item function that yields no value for any item. */
object DefaultItemKey : Function1<Any?, Nothing?> {
    /**
     * Returning null leaves each item without a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
