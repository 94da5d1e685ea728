package com.lorvilia.game.ui.profile

// Default content type for list items: none.
internal object InlinedItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null puts all items in one shared content type.
     */
    override fun invoke(value: Any?): Any? = null
}
