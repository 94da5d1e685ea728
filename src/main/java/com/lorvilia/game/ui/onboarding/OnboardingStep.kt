/*
 * Defines the fixed sequence of first-run walkthrough screens as enum constants, each bundling
 * title text, body text, a button label and an Int art reference taken from GameArt. Callers step
 * through ordered, so the order of the constants is the order the player sees.
 */
package com.lorvilia.game.ui.onboarding

import com.lorvilia.game.ui.theme.GameArt

/**
 * گام‌های راهنمای آغاز بازی؛ هر گام عنوان، متن، متن دکمه و تصویر خود را دارد.
 */
enum class OnboardingStep(
    val title: String,
    val body: String,
    val cta: String,
    val art: Int
) {
    /**
     * The opening step confirms the chosen grade and warns that it can change only once per school
     * year. Its button acknowledges the message rather than saying next.
     */
    GRADE_LOCKED(
        title = "پایه‌ات ثبت شد",
        body = "همه‌ی درس‌ها، نبردها و رتبه‌بندی‌ها بر اساس همین پایه‌اند. " +
            "حواست باشد: هر سال تحصیلی فقط یک بار می‌توانی پایه‌ات را عوض کنی.",
        cta = "متوجه شدم",
        art = GameArt.school
    ),
    PRACTICE(
        title = "اول تمرین",
        body = "این صفحه‌ی «یادگیری» است: یک کتاب را باز کن و اولین درس را تمرین کن. هر درس چند سوال دارد و با ستاره گرفتن، درس بعدی باز می‌شود.",
        cta = "بعدی",
        art = GameArt.bookGlow
    ),
    DUEL(
        title = "حالا نبرد",
        body = "این‌جا «نبرد» است: با یک هم‌پایه رو‌به‌رو می‌شوی؛ پنج دور، سوال‌های یکسان برای هر دو نفر. هر چه سریع‌تر و درست‌تر جواب بدهی، امتیاز بیشتری می‌گیری.",
        cta = "بعدی",
        art = GameArt.duelBadge
    ),
    OPPORTUNITIES(
        title = "فرصت‌ها",
        body = "این‌ها فرصت‌ها هستند. وسط سوال کم می‌آوری؟ «پنجاه‌پنجاه» دو گزینه غلط را حذف می‌کند، «زمان بیشتر» به ثانیه‌هایت اضافه می‌کند، «رد کردن» سوال را بدون جریمه رد می‌کند و «فرصت دوباره» یک جواب اشتباه را می‌بخشد.",
        cta = "بعدی",
        art = GameArt.oppFifty
    ),
    ECONOMY(
        title = "انرژی، سرمایه و دانش",
        body = "این سه شمارنده‌ی بالای خانه را ببین: با هر جواب درست «دانش» می‌گیری که سطحت را بالا می‌برد، و «انرژی» که با آن فرصت‌ها را می‌خری. «سرمایه» کمیاب‌تر است و از ماموریت‌های سخت و دستاوردها به دست می‌آید.",
        cta = "بعدی",
        art = GameArt.coin
    ),
    /**
     * The final step's button label starts the game, unlike the shared next label of the four
     * middle steps.
     */
    RANKS(
        title = "جایگاهت",
        body = "این جدول رتبه‌هاست: هر چه دانش بیشتری جمع کنی، در جدول هم‌پایه‌هایت بالاتر می‌روی. کمپین‌های هفتگی و جایزه‌هایشان هم در زبانه‌ی «کمپین» همین‌جاست.",
        cta = "شروع بازی",
        art = GameArt.trophyGold
    );

    /**
     * ordered follows declaration order because entries lists constants that way, so moving a
     * constant moves its screen.
     */
    companion object {
        /** فهرست مرتب گام‌ها */
        val ordered: List<OnboardingStep> = entries.toList()
    }
}
