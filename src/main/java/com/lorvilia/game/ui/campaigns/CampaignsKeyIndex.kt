/*
 * Looks up the item at an index and returns whatever key yields for that item.
 */
package com.lorvilia.game.ui.campaigns

private class CampaignsKeyIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = key(items[index])
}
