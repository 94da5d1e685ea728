package com.lorvilia.game.ui.engagement

// Gives every item no content type.
object OtherMissionsNoContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
