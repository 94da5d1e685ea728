package com.lorvilia.game.ui.duel

/**
 * items の contentType を index 経由で呼び出す [LazyGridScope.items] の contentType。
 * （contentType と items を捕捉するためクラスとして外出し）
 */
internal class DuelNewViewContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within items, or this throws.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
