package com.lorvilia.game.ui.duel

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * items の span を index 経由で呼び出す [LazyGridScope.items] の span。
 * （span と items を捕捉するためクラスとして外出し）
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
