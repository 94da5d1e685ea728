/*
 * Adapts a per-message key selector to take a list index by looking up the message first.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassMessage

class ClassChatItemKeyFn(
    private val key: (ClassMessage) -> Any,
    private val items: List<ClassMessage>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
