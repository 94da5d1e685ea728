package com.lorvilia.game.ui.profile

// Maps a list index to the key of the item at that index.
internal class ItemKeyLambda<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws when index is outside items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
