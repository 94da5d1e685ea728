package com.lorvilia.game.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.model.LatestAppVersion
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.PrimaryButton

/**
 * Update prompt driven by the backend's latest app version, compared against the
 * installed version code.
 *  - When `minVersionCode` is above the installed version → a blocking dialog, no dismiss.
 *  - Otherwise, when a newer version exists → a closable gradient banner
 *    (the dismissal is kept in [UpdateCheck]).
 * Tapping update opens the Melderel link, falling back to Bazaar, then the default store URL.
 * Renders nothing when up to date or when there is no data.
 */
@Composable
fun UpdateBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var latest by remember { mutableStateOf(UpdateCheck.latest) }
    var dismissed by remember { mutableStateOf(UpdateCheck.dismissed) }

    LaunchedEffect(Unit) {
        // The fetch runs only while UpdateCheck holds no result, so later screens reuse the cached
        // version.
        if (UpdateCheck.latest == null) {
            val repo = (context.applicationContext as MyApp)
                .serviceLocator.supportRepository
            val result = repo.latestVersion()
            // Any failure leaves latest null, so nothing renders and the
            // fetch is retried on the next composition entry.
            val v = (result as? ApiResult.Success)?.data
            if (v != null) { UpdateCheck.latest = v; latest = v }
        }
    }

    val info = latest ?: return
    val current = 13 // installed versionCode
    // An equal versionCode counts as up to date; only a strictly higher one prompts.
    if (info.versionCode <= current) return          // up to date
    // This is checked before the dismissal, so closing the banner never hides a forced update;
    // e.g. installed 13 and minVersionCode 14 is forced even when dismissed.
    val forced = current < info.minVersionCode
    if (!forced && dismissed) return                 // banner closed by the user

    val msg = info.message?.takeIf { it.isNotBlank() }
        ?: "نسخه جدید درسی‌چی${info.versionName?.let { " ($it)" } ?: ""} آمده! برای استفاده از امکانات تازه به‌روزرسانی کن."

    if (forced) {
        // The empty onDismissRequest keeps the dialog open on back press or outside tap.
        AlertDialog(
            onDismissRequest = {},
            title = UpdateBannerSingletons.updateRequiredText,
            text = { Text(msg) },
            confirmButton = {
                TextButton(onClick = { openStore(context, info) }, content = UpdateBannerSingletons.updateBannerTextButtonContent)
            },
        )
        return
    }

    GradientBanner(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "🚀 نسخه جدید", modifier = Modifier.weight(1f),
                    color = Color.White, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Both the shared flag and local state are set, so the banner hides now and stays
                // hidden on later screens.
                IconButton(onClick = { UpdateCheck.dismissed = true; dismissed = true }, content = UpdateBannerSingletons.closeIconContent)
            }
            Text(msg, color = Color.White,
                style = MaterialTheme.typography.bodyMedium)
            PrimaryButton(text = "به‌روزرسانی", onClick = { openStore(context, info) },
                modifier = Modifier.fillMaxWidth())
        }
    }
}

private fun openStore(context: Context, v: LatestAppVersion) {
    // The blank check applies to whichever link was picked, so a blank Melderel link goes straight to
    // the default URL without trying Bazaar.
    val url = (v.urls?.melderel ?: v.urls?.bazaar)?.takeIf(String::isNotBlank)
        ?: DEFAULT_STORE_URL
    // A failed launch, such as no app handling the URL, is swallowed and the tap does nothing.
    runCatching {
        // NEW_TASK lets the launch work when context is not an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

private const val DEFAULT_STORE_URL = "http://cafebazaar.ir/app/?id=com.bazichi.game&ref=share"
