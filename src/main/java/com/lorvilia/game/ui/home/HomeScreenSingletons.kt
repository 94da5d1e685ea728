/*
 * Holds Compose content lambdas for the home screen as properties of one object, so every caller
 * gets the same lambda instance on every recomposition instead of a new one. The button contents
 * are RowScope lambdas that put a 22dp icon beside a one-line label, except missionsButtonContent,
 * which is a label only. channelItem wraps channelCardContent in a SectionCard and makes the card
 * open the channel through openBaleChannel.
 */
package com.lorvilia.game.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.coinGold
import com.lorvilia.game.ui.theme.streakOrange

internal object HomeScreenSingletons {
    /**
     * The LazyItemScope receiver lets this value be passed directly as the content of an item in a
     * lazy list.
     */
    val updateBannerItem: @Composable LazyItemScope.() -> Unit = {
        UpdateBanner()
    }
    /**
     * The two leading spaces in each label make the gap between icon and text, since no Spacer is
     * placed between them.
     */
    val questAnswerButtonContent: @Composable RowScope.() -> Unit = {
        ArtIcon(GameArt.questAnswer, size = 22.dp)
        Text("  طرح سوال", maxLines = 1)
    }
    val trophyGoldButtonContent: @Composable RowScope.() -> Unit = {
        ArtIcon(GameArt.trophyGold, size = 22.dp)
        Text("  کمپین‌ها", maxLines = 1)
    }
    val trophyUnlockedButtonContent: @Composable RowScope.() -> Unit = {
        ArtIcon(GameArt.trophyUnlocked, size = 22.dp)
        Text("  دستاوردها", maxLines = 1)
    }
    /**
     * Material vector icons are tinted with theme colours here, unlike the GameArt icons. A null
     * contentDescription leaves the label text as the only description.
     */
    val groupsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Groups,
            contentDescription = null,
            tint = coinGold,
            modifier = Modifier.size(22.dp)
        )
        Text("  کلاس من", maxLines = 1)
    }
    val inviteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.CardGiftcard,
            contentDescription = null,
            tint = streakOrange,
            modifier = Modifier.size(22.dp)
        )
        Text("  دعوت دوستان", maxLines = 1)
    }
    val missionsButtonContent: @Composable RowScope.() -> Unit = {
        Text("ماموریت‌ها")
    }

    val channelCardContent: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The surrogate-pair escape renders as a single character at headlineSmall size.
            Text("\uD83D\uDCE3", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.width(12.dp))
            // weight(1f) is available from Row's RowScope and gives the text all the width left
            // after the symbol and the 12dp spacer, so long text wraps inside the card.
            Text(
                "برای اطلاع از رویدادها و جوایز به کانال بله ما سر بزن",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    /**
     * LocalContext.current can only be read during composition, so it is read here and captured by
     * the click lambda.
     */
    val channelItem: @Composable LazyItemScope.() -> Unit = {
        val context = LocalContext.current
        SectionCard(
            modifier = Modifier.clickable { openBaleChannel(context) },
            content = channelCardContent
        )
    }
}
