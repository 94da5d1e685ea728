package com.lorvilia.game.ui.engagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.AchievementView

// Cups are shown in their display order; tapping one hands it to onSelect
@Composable
fun AchievementsGrid (achievements : List<AchievementView>, onSelect : (AchievementView) -> Unit) {
    // Always three columns, however wide the screen is.
    LazyVerticalGrid (GridCells.Fixed(3), Modifier.fillMaxSize(),
        contentPadding = PaddingValues(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A stable sort keeps tied order values in input order. Ids must be unique because they
        // serve as grid keys.
        items(achievements.sortedBy { it.order }, key = { it.id }, span = { GridItemSpan(1) }) { a -> CupTile(a) { onSelect(a) } }
    }
}
