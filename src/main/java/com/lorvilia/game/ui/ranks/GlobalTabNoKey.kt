/*
 * A key function that ignores its argument and always returns null.
 */
package com.lorvilia.game.ui.ranks

private object GlobalTabNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
