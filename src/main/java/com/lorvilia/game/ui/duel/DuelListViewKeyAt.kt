package com.lorvilia.game.ui.duel

/**
 * items の key を index 経由で呼び出す [LazyListScope.items] の key。
 * （key と items を捕捉するためクラスとして外出し）
 */
internal class DuelListViewKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The boxed index must be a Number, or the cast throws.
     */
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
