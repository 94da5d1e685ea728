package com.lorvilia.game.ui.engagement

// Gives every item no content type.
object NoKeyFunction : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(p0: Any?): Nothing? {
        return null
    }
}
