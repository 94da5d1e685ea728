/*
 * Snapshot of the boosters screen: loading flag and error, catalog and inventory, the type being
 * bought, and a pending one-off message.
 */
package com.lorvilia.game.ui.boosters

import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.BoosterInventory

data class BoostersUiState(
    val isLoading: Boolean = false,
    val catalog: List<BoosterDef> = emptyList(),
    val inventory: List<BoosterInventory> = emptyList(),
    val error: String? = null,
    val buyingType: String? = null,
    val message: BoosterMessage? = null,
)
