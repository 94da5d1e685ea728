/*
 * Index-to-content-type adapter that applies contentType to the item at that position.
 */
package com.lorvilia.game.ui.campaigns

private class CampaignsTypeIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * A Long index narrows through toInt.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
