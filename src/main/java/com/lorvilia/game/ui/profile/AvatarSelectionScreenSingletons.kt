/*
 * Holds three row-scoped composable lambdas, each emitting one Text, for use as button content;
 * being object vals, each is created once and shared by every caller.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button labels of the avatar selection screen
object AvatarSelectionScreenSingletons {

    internal val `lambda$_1309543033`: @Composable RowScope.() -> Unit = {
        Text("\u062c\u0627\u06cc \u0628\u06cc\u0634\u062a\u0631 (\u0628\u0627 \u0633\u0631\u0645\u0627\u06cc\u0647)")
    }

    /**
     * Its literal matches the one in lambda$1454793705 of the leaderboard object.
     */
    internal val `lambda$_52474882`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    internal val `lambda$_1678473083`: @Composable RowScope.() -> Unit = {
        Text("\u0644\u063a\u0648")
    }
}
