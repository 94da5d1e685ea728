package com.lorvilia.game.ui.engagement

// Gives every item no content type.
object NoContentTypeFunction : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument; every call returns null.
     */
    override fun invoke(p0: Any?): Nothing? {
        return null
    }
}
