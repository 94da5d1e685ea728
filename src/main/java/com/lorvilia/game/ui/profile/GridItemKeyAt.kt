/*
 * Turns a per-item key function into one looked up by list index.
 */
package com.lorvilia.game.ui.profile

internal class GridItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
