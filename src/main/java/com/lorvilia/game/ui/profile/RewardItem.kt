package com.lorvilia.game.ui.profile

/**
 * Private to this file, so only code in RewardItem.kt can use it.
 */
private data class RewardItem(val title: String, val blurb: String, val url: String)
