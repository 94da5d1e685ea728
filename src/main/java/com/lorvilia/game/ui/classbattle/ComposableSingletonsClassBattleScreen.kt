/*
 * Supplies prebuilt composable lambdas for the class-battle screen: lazy-list item content for the
 * no-battle message and a bottom spacer, and row content for two button labels. Because they are
 * object properties, each lambda is created once and reused wherever it is passed.
 */
package com.lorvilia.game.ui.classbattle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.components.EmptyBox
import com.lorvilia.game.ui.theme.wrongRed

object ComposableSingletonsClassBattleScreen {
    /** پیام وقتی کلاس نبردی ندارد. */
    val emptyBattle: @Composable LazyItemScope.() -> Unit = {
        EmptyBox("کلاس تو الان نبردی ندارد. از «رتبه\u200cها ← کلاس\u200cها» کنار هر کلاس دکمه\u200cی «نبرد» را بزن.")
    }

    /**
     * The LazyItemScope receiver means it can only be used as lazy-list item content.
     */
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    /**
     * Unlike the plain cancel label, it is tinted wrongRed.
     */
    val cancelBattleButtonLabel: @Composable RowScope.() -> Unit = {
        Text("لغو نبرد", color = wrongRed)
    }
}
