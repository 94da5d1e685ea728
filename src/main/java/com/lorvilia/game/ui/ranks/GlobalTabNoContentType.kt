/*
 * A content-type function that ignores its item and always returns null.
 */
package com.lorvilia.game.ui.ranks

private object GlobalTabNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
