/*
 * Grid key function that ignores its item and always returns null.
 */
package com.lorvilia.game.ui.profile

internal object DefaultGridItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
