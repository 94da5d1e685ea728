package com.lorvilia.game.ui.profile

// Default selector for the chat list that always yields no value.
object ClassChatNoKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every message maps to the same null result.
     */
    override fun invoke(item: Any?) = null
}
