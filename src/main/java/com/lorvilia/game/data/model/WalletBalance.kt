package com.lorvilia.game.data.model

/** Balance of a single currency. */
data class WalletBalance(val currency: String, val balance: Int)
