package com.lorvilia.game.ui.ranks

/** وضعیت چالش: ارسال‌شده، در حال انجام، و کنش کلیک. */
internal class ChallengeState(
    val challenged: Boolean,
    val inProgress: Boolean,
    val onClick: () -> Unit
)
