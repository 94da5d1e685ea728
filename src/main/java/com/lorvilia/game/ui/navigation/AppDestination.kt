package com.lorvilia.game.ui.navigation

import com.lorvilia.game.ui.theme.GameArt

/**
 * The five top-level destinations shown in the bottom bar.
 */
enum class AppDestination(val label: String, val art: Int) {
    /**
     * Declaration order is the bottom-bar order, and ordinal values follow it, so reordering
     * entries changes both.
     */
    HOME("خانه", GameArt.navHome),
    LEARN("یادگیری", GameArt.navLearn),
    DUEL("نبرد", GameArt.navDuel),
    RANKS("رتبه‌ها", GameArt.navRanks),
    PROFILE("پروفایل", GameArt.navProfile),
}
