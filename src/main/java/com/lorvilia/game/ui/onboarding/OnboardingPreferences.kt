package com.lorvilia.game.ui.onboarding

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The guided tour's current step (null when no tour runs), kept across restarts. The tour starts
 * once, when the first grade is saved.
 */
class OnboardingPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
    private val _step = MutableStateFlow(
        prefs.getString(KEY_STEP, null)?.let { name -> OnboardingStep.entries.firstOrNull { it.name == name } }
    )
    val step: StateFlow<OnboardingStep?> = _step.asStateFlow()

    /** Starts the tour at its first step, unless it was already started once. */
    fun start() {
        if (prefs.getBoolean(KEY_STARTED, false)) return
        prefs.edit().putBoolean(KEY_STARTED, true).apply()
        set(OnboardingStep.ordered.first())
    }

    /** Moves past [step]; after the last one the tour ends. */
    fun advance(step: OnboardingStep) {
        set(OnboardingStep.ordered.getOrNull(OnboardingStep.ordered.indexOf(step) + 1))
    }

    fun skip() = set(null)

    private fun set(step: OnboardingStep?) {
        prefs.edit().putString(KEY_STEP, step?.name).apply()
        _step.value = step
    }

    private companion object {
        const val KEY_STEP = "step"
        const val KEY_STARTED = "started"
    }
}
