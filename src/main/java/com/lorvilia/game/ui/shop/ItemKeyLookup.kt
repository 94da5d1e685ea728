/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.lorvilia.game.ui.shop


class ItemKeyLookup<T>(
  private val key: (T) -> Any,
  private val items: List<T>,
) : (Int) -> Any {
  override operator fun invoke(index: Int) = key(items[index])
}
