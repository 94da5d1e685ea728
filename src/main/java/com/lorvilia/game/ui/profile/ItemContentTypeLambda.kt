package com.lorvilia.game.ui.profile

// Maps a list index to the content type of the item at that index.
internal class ItemContentTypeLambda<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws when index is outside items.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
