/*
 * Adapts a per-item content-type selector to take a list index by looking up the message first.
 */
package com.lorvilia.game.ui.profile

import com.lorvilia.game.data.model.ClassMessage

class ClassChatItemTypeFn(
    private val contentType: (Any?) -> Any,
    private val items: List<ClassMessage>
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
