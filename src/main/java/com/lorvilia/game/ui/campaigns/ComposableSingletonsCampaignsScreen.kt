/*
 * Holds the campaigns screen's composable content as top-level lambda values, each created once
 * and shared by every caller, so callers get the same instance on every recomposition. The lambda
 * types show where each fits: the one taking PaddingValues forwards that padding into
 * CampaignsContent, those with a LazyItemScope receiver are lazy list item content, and the plain
 * ones fill icon or card slots.
 */
package com.lorvilia.game.ui.campaigns

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorvilia.game.ui.components.SectionHeader

// Shared composable lambdas of the campaigns screen: contentLambda is the Scaffold body;
// rulesItemLambda, winnersHeaderLambda and emptyTextLambda are LazyListScope item content;
// bulletsLambda is the rules card body; backIconLambda is the top bar navigation icon.
internal val contentLambda: @Composable (PaddingValues) -> Unit = { padding ->
    CampaignsContent(Modifier.fillMaxSize().padding(padding))
}

/**
 * The LazyItemScope receiver goes unused, and RulesCard is called with no arguments.
 */
internal val rulesItemLambda: @Composable LazyItemScope.() -> Unit = {
    RulesCard()
}

/**
 * Each rule is shown as its own bodySmall line, prefixed with "• ".
 */
internal val bulletsLambda: @Composable () -> Unit = {
    val bullets = listOf(
        "همه‌ی مسابقه‌ها ساعت ۲۲:۰۰ روز آخر تمام می‌شوند و نتایج ساعت ۲۲:۱۰ اعلام می‌شود.",
        "جایزه‌ها (انرژی، سرمایه، کاپ) خودکار به حسابت واریز می‌شوند.",
        "در تساوی: اول درصد پاسخ صحیح بیشتر، بعد زمان پاسخ کمتر، بعد قرعه‌کشی.",
        "در هر کمپین فقط یک بار می‌توانی برنده شوی.",
        "کاپ‌ها در بخش «دستاوردها» نمایش داده می‌شوند.",
    )
    bullets.forEach { bullet ->
        Text(
            text = "• $bullet",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The spacer follows every bullet, including the last, so five bullets add 5 × 4dp = 20dp
        // of gaps.
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * AutoMirrored flips the arrow in right-to-left layouts, and contentDescription gives screen
 * readers a label.
 */
internal val backIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "بازگشت",
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Shows a fixed title through SectionHeader.
 */
internal val winnersHeaderLambda: @Composable LazyItemScope.() -> Unit = {
    SectionHeader("برنده‌ها")
}

/**
 * fillMaxWidth lets TextAlign.Center center the message across the whole row rather than only
 * within the text's own width.
 */
internal val emptyTextLambda: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "هنوز کسی امتیاز نگرفته. اولین نفر باش!",
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}
