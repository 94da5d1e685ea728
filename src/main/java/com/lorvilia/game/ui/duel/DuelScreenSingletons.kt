/*
 * Holds fixed composable lambdas for the duel screen as vals of one object, so each piece of slot
 * content (banners, list section headers, button labels) is a single instance that callers can
 * hand to Compose. Each lambda's receiver type matches the slot it fits: RowScope for button and
 * row content, LazyItemScope for lazy-list item headers, and none for free-standing banners. None
 * of them reads state or takes parameters, so each always draws the same content.
 */
package com.lorvilia.game.ui.duel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.SectionHeader
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.wrongRed

object DuelScreenSingletons {
    /**
     * Empty composable for slots that require content but should show nothing.
     */
    internal val noText: @Composable () -> Unit = @Composable {  }

    internal val headerBanner: @Composable () -> Unit = @Composable {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ArtIcon(art = GameArt.duelHero, size = 104.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column all width left after the two icons and the 12dp spacer,
            // so long text wraps here instead of pushing the badge off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("نبردها", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(4.dp))
                // Subtitle alpha 0.85 sets it slightly below the white title; introBanner uses the
                // same value.
                Text("رقیبی برای مبارزه پیدا کن", color = Color.White.copy(0.85f), style = MaterialTheme.typography.bodyMedium)
            }
            // The badge is smaller than the 104dp hero art on the opposite end.
            ArtIcon(art = GameArt.duelBadge, size = 62.dp)
        }
    }

    /**
     * The RowScope receiver matches the content slot of Material buttons, so this can be passed as
     * a button's content directly.
     */
    internal val classDuelButtonContent: @Composable RowScope.() -> Unit = @Composable {
        ArtIcon(art = GameArt.gradCap, size = 22.dp)
        Spacer(Modifier.width(8.dp))
        Text("نبرد کلاسی")
    }

    /**
     * The LazyItemScope receiver lets this serve as the content of a lazy list item.
     */
    internal val requestsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "درخواست\u200cهای نبرد")
    }

    internal val battlesHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "نبردها")
    }

    internal val introBanner: @Composable () -> Unit = @Composable {
        // Lines are centered, with spacedBy(8dp) placing an 8dp gap between each pair.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("درست رو انتخاب کن", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("با حریفت مبارزه کن!", color = Color.White.copy(0.85f), style = MaterialTheme.typography.bodyMedium)
            // This third line is bodySmall but bold and fully white, unlike the dimmed line above
            // it.
            Text(
                "نبرد فقط از درس\u200cهایی انجام می\u200cشه که تمرین کردی.",
                color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall
            )
        }
    }

    internal val cancelText: @Composable RowScope.() -> Unit = @Composable {
        Text("لغو")
    }

    internal val cancelRequestText: @Composable RowScope.() -> Unit = @Composable {
        Text("لغو درخواست")
    }

    internal val forfeitText: @Composable RowScope.() -> Unit = @Composable {
        // wrongRed marks this as the destructive choice, and the label states the energy cost.
        Text("انصراف از نبرد (-۱۰۰ انرژی)", color = wrongRed)
    }

    internal val continueText: @Composable RowScope.() -> Unit = @Composable {
        Text("نه، ادامه بده")
    }

    internal val backText: @Composable RowScope.() -> Unit = @Composable {
        Text("بازگشت")
    }

    internal val chatButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The icon sits beside a text label but still carries its own contentDescription for
        // accessibility.
        Icon(Icons.Default.ChatBubble, contentDescription = "پیام سریع",
            modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("پیام", style = MaterialTheme.typography.labelMedium)
    }
}
