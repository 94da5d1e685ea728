package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * The span of [LazyGridScope.items]: calls span on the item at the index.
 * (A class so that it can hold span and items.)
 */
internal class DuelNewViewSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Unlike key and contentType, the index arrives as Int, so no cast is needed; an index outside
     * items still throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
