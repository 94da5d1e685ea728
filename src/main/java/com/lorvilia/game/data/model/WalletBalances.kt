package com.lorvilia.game.data.model

/** Per-currency balances. */
data class WalletBalances(val COIN: Int = 0, val GEM: Int = 0)
