/*
 * Defines three shared composables for lazy list items: two draw section headers through
 * SectionHeader and one draws placeholder text through PlaceholderText. None of them reads its
 * LazyItemScope or takes other input.
 */
package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorvilia.game.ui.components.SectionHeader

internal val sectionHeaderDailyLambda: @Composable (LazyItemScope) -> Unit = lambda@{ _: LazyItemScope ->
    SectionHeader("ماموریت\u200cهای روزانه")
    return@lambda Unit
}

internal val placeholderTodayLambda: @Composable (LazyItemScope) -> Unit = lambda@{ _: LazyItemScope ->
    PlaceholderText("ماموریتی برای امروز موجود نیست")
    return@lambda Unit
}

internal val sectionHeaderOnceLambda: @Composable (LazyItemScope) -> Unit = lambda@{ _: LazyItemScope ->
    SectionHeader("ماموریت\u200cهای یک\u200cباره")
    return@lambda Unit
}
