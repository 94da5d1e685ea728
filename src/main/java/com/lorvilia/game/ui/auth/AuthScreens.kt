package com.lorvilia.game.ui.auth

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lorvilia.game.ui.components.ArtBadge
import com.lorvilia.game.ui.components.GameTextField
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.ui.theme.CoinGold
import com.lorvilia.game.ui.theme.CorrectGreen
import com.lorvilia.game.ui.theme.GemCyan
import com.lorvilia.game.ui.theme.StreakOrange
import com.lorvilia.game.util.toPersianDigits
import kotlinx.coroutines.delay

/** A centred column with a title, the frame of every sign-in step. */
@Composable
private fun AuthColumn(title: String, subtitle: String, art: Int, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        ArtBadge(art, XpViolet, size = 88.dp)
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(subtitle, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        content()
    }
}

/** Sign-in, step one: the phone number the code is sent to. */
@Composable
fun SendOtpScreen(state: AuthUiState, onPhoneChange: (String) -> Unit, onSend: () -> Unit, modifier: Modifier = Modifier) {
    AuthColumn("ورود به بازی", "شماره موبایلت را بزن تا کد ورود برایت بفرستیم.", GameArt.gradCap, modifier) {
        GameTextField(
            value = state.phone,
            onValueChange = onPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            label = "شماره موبایل",
            placeholder = "۰۹۱۲۳۴۵۶۷۸۹",
            singleLine = true,
            isError = state.errorMessage != null,
            supportingText = state.errorMessage?.let { { Text(it) } },
            enabled = !state.isLoading,
        )
        PrimaryButton("دریافت کد", onSend, Modifier.fillMaxWidth(), loading = state.isLoading)
    }
}

/** Sign-in, step two: the code; it can be sent again once its time is up. */
@Composable
fun VerifyOtpScreen(
    state: AuthUiState,
    onVerify: (String) -> Unit,
    onResend: () -> Unit,
    onBack: () -> Unit,
    onClearError: () -> Unit,
) {
    var code by rememberSaveable(state.otpRequestId) { mutableStateOf("") }
    var secondsLeft by remember(state.otpRequestId) { mutableIntStateOf(state.otpExpiresInSec) }
    LaunchedEffect(state.otpRequestId) {
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft--
        }
    }
    AuthColumn("کد تایید", "کدی را که به ${state.phone} فرستادیم وارد کن.", GameArt.lock) {
        GameTextField(
            value = code,
            onValueChange = { value ->
                code = value.filter { it.isDigit() }
                if (state.errorMessage != null) onClearError()
            },
            modifier = Modifier.fillMaxWidth(),
            label = "کد تایید",
            singleLine = true,
            isError = state.errorMessage != null,
            supportingText = (state.errorMessage ?: state.devCode?.let { "کد تست: $it" })?.let { { Text(it) } },
            enabled = !state.isVerifying,
        )
        PrimaryButton("ورود", { onVerify(code) }, Modifier.fillMaxWidth(), enabled = code.isNotBlank(), loading = state.isVerifying)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onResend, enabled = secondsLeft <= 0 && !state.isLoading) {
                Text(if (secondsLeft > 0) "ارسال دوباره تا ${secondsLeft.toPersianDigits()} ثانیه" else "ارسال دوباره کد")
            }
            TextButton(onClick = onBack) { Text("تغییر شماره") }
        }
    }
}

/** Shown once after each sign-in: what the game offers. */
@Composable
fun WelcomeFeaturesScreen(onDone: () -> Unit) {
    val features = listOf(
        Triple(GameArt.bookGlow, "یادگیری", "درس‌های کتابت را قدم‌به‌قدم تمرین کن و ستاره بگیر.") to XpViolet,
        Triple(GameArt.duelBadge, "نبرد", "با هم‌پایه‌ها دوئل کن؛ سریع‌تر و درست‌تر ببر.") to StreakOrange,
        Triple(GameArt.trophyGold, "رتبه‌ها", "در لیگ هفتگی و نبردهای کلاسی بالا برو.") to CoinGold,
        Triple(GameArt.reviewHero, "مرور هوشمند", "اشتباه‌هایت برمی‌گردند تا یادشان بگیری.") to CorrectGreen,
        Triple(GameArt.gem, "جایزه‌ها", "ماموریت‌ها، دستاوردها و کمپین‌ها جایزه دارند.") to GemCyan,
    )
    AuthColumn("خوش آمدی!", "این‌ها کارهایی است که این‌جا می‌توانی بکنی:", GameArt.rocket) {
        features.forEach { (f, tint) ->
            SectionCard {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ArtBadge(f.first, tint, size = 44.dp)
                    Column {
                        Text(f.second, fontWeight = FontWeight.Bold)
                        Text(f.third, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        PrimaryButton("بزن بریم", onDone, Modifier.fillMaxWidth())
    }
}

/**
 * The biometric lock. Where the device cannot check a fingerprint or face, it says so and offers
 * to turn the lock off instead.
 */
@Composable
fun BiometricLockScreen(onUnlock: () -> Unit, onDisable: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    val authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK
    val available = activity != null &&
        BiometricManager.from(context).canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS
    var error by remember { mutableStateOf<String?>(null) }
    val prompt = {
        BiometricPrompt(activity!!, ContextCompat.getMainExecutor(context), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onUnlock()
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                error = errString.toString()
            }
        }).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("باز کردن قفل")
                .setSubtitle("برای ورود، هویتت را تایید کن")
                .setNegativeButtonText("انصراف")
                .setAllowedAuthenticators(authenticators)
                .build(),
        )
    }
    LaunchedEffect(available) { if (available) prompt() }
    AuthColumn("بازی قفل است", "برای ادامه قفل را باز کن.", GameArt.lock) {
        if (available) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            PrimaryButton("باز کردن قفل", prompt, Modifier.fillMaxWidth())
        } else {
            Text(
                "این دستگاه حسگر اثر انگشت یا چهره‌ی آماده ندارد، پس قفل نمی‌تواند باز شود.",
                textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.error,
            )
            PrimaryButton("خاموش کردن قفل", onDisable, Modifier.fillMaxWidth())
        }
    }
}

/** First run: the name other players see, or skip for now. */
@Composable
fun SetupUsernameScreen(onNameChange: (String) -> Unit, onSkip: () -> Unit, isSaving: Boolean, error: String?) {
    var name by rememberSaveable { mutableStateOf("") }
    AuthColumn("اسمت چیست؟", "هم‌بازی‌ها و هم‌کلاسی‌ها تو را با این نام می‌بینند.", GameArt.avatarUnknown) {
        GameTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = "نام نمایشی",
            singleLine = true,
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            enabled = !isSaving,
        )
        PrimaryButton("ذخیره", { onNameChange(name.trim()) }, Modifier.fillMaxWidth(),
            enabled = name.isNotBlank(), loading = isSaving)
        TextButton(onClick = onSkip, enabled = !isSaving) { Text("بعداً") }
    }
}
