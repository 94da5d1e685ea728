/*
 * Builds the row renderer for a lazy picker list. Given an index, it draws that string from items
 * and tints it when it equals the current value. On tap, it reports the pick and then closes the
 * picker through the shared open state.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * items must cover every index the lazy list requests, or items[index] throws; if several entries
 * equal value, all of them are highlighted.
 */
fun pickerItemContent(
    items: List<String>,
    value: String,
    onPick: (String) -> Unit,
    open: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Text(
        text = item,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (item == value) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                else Color.Transparent,
            )
            .clickable {
                // The pick is reported before open is set to false, so onPick runs while the
                // picker still counts as open.
                onPick(item)
                // Writing this MutableState recomposes whatever reads it, which hides the picker.
                open.value = false
            }
            .padding(horizontal = 8.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
    )
}
