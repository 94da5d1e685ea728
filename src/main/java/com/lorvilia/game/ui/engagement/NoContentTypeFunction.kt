package com.lorvilia.game.ui.engagement

// Gives every item no content type.
object NoContentTypeFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every call returns null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
