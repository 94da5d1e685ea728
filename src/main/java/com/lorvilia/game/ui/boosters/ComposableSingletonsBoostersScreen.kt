package com.lorvilia.game.ui.boosters

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.components.ArtBanner
import com.lorvilia.game.ui.theme.GameArt

// Header banner shown as the first item of the boosters list
internal val oppBannerItem: @Composable LazyItemScope.() -> Unit = {
    ArtBanner(
        GameArt.oppBanner,
        Modifier.padding(horizontal = 8.dp),
        "فرصت\u200cها — قدرت\u200cهای کمکی برای پیروزی",
    )
}
