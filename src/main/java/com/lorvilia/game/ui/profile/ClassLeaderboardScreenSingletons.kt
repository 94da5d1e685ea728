/*
 * Stores ready-made composable content for the class leaderboard screen: the LazyItemScope lambdas
 * serve as fixed items inside a lazy list, and the RowScope lambdas serve as button content. Each
 * val is created once when the object initializes. Every use therefore passes the same lambda
 * instance rather than building a new one on each recomposition.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Static list items and button labels of the class leaderboard screen
object ClassLeaderboardScreenSingletons {

    /**
     * Full-width hint in bodySmall with the muted onSurfaceVariant color; the 8dp top gap
     * separates it from the item above.
     */
    internal val `lambda$1201052658`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u0628\u0631\u0627\u06cc \u0646\u0628\u0631\u062f \u06a9\u0644\u0627\u0633\u06cc\u060c \u06a9\u0646\u0627\u0631 \u06a9\u0644\u0627\u0633 \u062d\u0631\u06cc\u0641 \u062f\u06a9\u0645\u0647\u200c\u06cc \u00ab\u0646\u0628\u0631\u062f\u00bb \u0631\u0627 \u0628\u0632\u0646.",
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Bold titleMedium heading that shares its style with lambda$659070233, which differs only by
     * using a 20dp top padding instead of 16dp.
     */
    internal val `lambda$1627031162`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u06f1\u06f0 \u0646\u0641\u0631 \u0628\u0631\u062a\u0631",
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$659070233`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u0631\u062a\u0628\u0647\u200c\u0628\u0646\u062f\u06cc",
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Centered muted message with 32dp padding on every side, which gives it more room than the
     * headings above.
     */
    internal val `lambda$_308890696`: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u0647\u0646\u0648\u0632 \u06a9\u0644\u0627\u0633\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a",
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Adds a 16dp vertical gap as its own list item.
     */
    internal val `lambda$176052118`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Row-scoped label with the same shape as the avatar screen's button lambdas.
     */
    internal val `lambda$_787482676`: @Composable RowScope.() -> Unit = {
        Text("\u06a9\u062a\u0627\u0628 \u067e\u06cc\u0634\u200c\u0641\u0631\u0636")
    }

    /**
     * Its literal matches the one in lambda$_52474882 of the avatar object.
     */
    internal val `lambda$1454793705`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }
}
