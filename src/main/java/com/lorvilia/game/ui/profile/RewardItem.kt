package com.lorvilia.game.ui.profile

/**
 * One partner offer of the season rewards screen.
 */
internal data class RewardItem(val title: String, val blurb: String, val url: String)
