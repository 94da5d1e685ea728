package com.lorvilia.game.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lorvilia.game.MyApp
import com.lorvilia.game.ui.components.ArtBadge
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.profile.ProfileViewModel
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.formatJalaliDate
import com.lorvilia.game.util.toPersianDigits

/**
 * Picks the grade: on first run (then the guided tour starts), or from the profile editor with
 * [onBack] and the [currentGradeId] highlighted.
 */
@Composable
fun GradePickScreen(
    vm: ProfileViewModel,
    onContinue: () -> Unit,
    onBack: (() -> Unit)? = null,
    currentGradeId: String? = null,
    modifier: Modifier = Modifier,
) {
    val state by vm.gradeState.collectAsState()
    val profile by vm.profileState.collectAsState()
    val onboarding = (LocalContext.current.applicationContext as MyApp).serviceLocator.onboardingPreferences
    LaunchedEffect(Unit) { vm.loadGrades() }
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (onBack != null) {
            Row(Modifier.fillMaxWidth()) { TextButton(onClick = onBack) { Text("بازگشت") } }
        }
        ArtBadge(GameArt.school, XpViolet, size = 80.dp)
        Text("پایه‌ی تحصیلی‌ات را انتخاب کن", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "درس‌ها، نبردها و رتبه‌ها بر اساس پایه‌اند. هر سال تحصیلی فقط یک بار می‌توانی پایه را عوض کنی.",
            textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        profile.profile?.canChangeGradeAt?.takeIf { onBack != null }?.let {
            Text("تغییر بعدی پایه از ${formatJalaliDate(it)}", style = MaterialTheme.typography.bodySmall)
        }
        when {
            state.isLoading -> LoadingBox()
            state.grades.isEmpty() && state.error != null -> ErrorBox(state.error!!, onRetry = vm::loadGrades)
            else -> state.grades.sortedBy { it.order }.forEach { grade ->
                val current = grade.id == currentGradeId
                val shape = RoundedCornerShape(18.dp)
                Box(
                    Modifier.fillMaxWidth().clip(shape)
                        .background(if (current) XpViolet.copy(alpha = 0.25f) else Color.Transparent)
                        .border(1.5.dp, if (current) XpViolet else MaterialTheme.colorScheme.outline, shape)
                        .clickable(enabled = !state.isSaving && !current) {
                            vm.setGrade(grade.id) {
                                // The first pick starts the guided tour, whose first step says the grade was saved.
                                if (currentGradeId == null) onboarding.start()
                                onContinue()
                            }
                        }
                        .padding(18.dp),
                ) {
                    Text("پایه‌ی ${grade.title}", fontWeight = FontWeight.Bold)
                }
            }
        }
        state.error?.takeIf { state.grades.isNotEmpty() }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** The guided tour's card over the tab shell: one step, its button, and a way out. */
@Composable
fun OnboardingCoach(step: OnboardingStep, onAdvance: () -> Unit, onSkip: () -> Unit) {
    val index = OnboardingStep.ordered.indexOf(step)
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)), contentAlignment = Alignment.BottomCenter) {
        Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(26.dp), tonalElevation = 6.dp) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ArtBadge(step.art, XpViolet, size = 56.dp)
                    Column(Modifier.weight(1f)) {
                        Text(step.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text(
                            "${(index + 1).toPersianDigits()} از ${OnboardingStep.ordered.size.toPersianDigits()}",
                            style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Text(step.body)
                PrimaryButton(step.cta, onAdvance, Modifier.fillMaxWidth())
                TextButton(onClick = onSkip, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("رد کردن راهنما") }
            }
        }
    }
}
