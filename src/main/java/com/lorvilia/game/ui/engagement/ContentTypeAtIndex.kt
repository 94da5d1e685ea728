/*
 * Turns a per-item content-type function into a lookup by position in a fixed list.
 */
package com.lorvilia.game.ui.engagement

class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
