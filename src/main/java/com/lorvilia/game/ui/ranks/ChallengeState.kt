package com.lorvilia.game.ui.ranks

/** وضعیت چالش: ارسال‌شده، در حال انجام، و کنش کلیک. */
private class ChallengeState(
    val sent: Boolean,
    val busy: Boolean,
    val onClick: () -> Unit
)
