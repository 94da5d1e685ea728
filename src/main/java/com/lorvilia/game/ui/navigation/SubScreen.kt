/*
 * Names each sub-screen that can be chosen; NONE means none is chosen.
 */
package com.lorvilia.game.ui.navigation

enum class SubScreen {
    NONE, EDIT, WALLET, BOOSTERS, SHOP, REVIEW, ENGAGEMENT, NOTIFICATIONS, REFERRAL, AVATAR,
    CLASS, GRADE, CAMPAIGNS, ACHIEVEMENTS, REWARDS, BATTLE_MESSAGES, SUPPORT,
    CLASS_BATTLE, ANALYSIS,
}
