/*
 * Immutable snapshot of the wallet screen, keeping balance and history errors apart so either can
 * fail alone.
 */
package com.lorvilia.game.ui.wallet

import com.lorvilia.game.data.model.LedgerEntry
import com.lorvilia.game.data.model.WalletBalances

data class WalletUiState(
    val isLoading: Boolean = false,
    val balances: WalletBalances? = null,
    val history: List<LedgerEntry> = emptyList(),
    val error: String? = null,
    val historyError: String? = null,
)
