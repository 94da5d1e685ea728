/*
 * Defines a fixed set of intelligence types, each carrying a display title, an emoji, a tint
 * colour from the app theme, a short description and a list of study tips, all as Persian text.
 * Callers read these properties straight off the constants, so the enum acts as static content
 * rather than holding any state. Turning a string back into a constant goes through fromKey, which
 * matches it against the enum names.
 */
package com.lorvilia.game.ui.insights.tests

import androidx.compose.ui.graphics.Color
import com.lorvilia.game.ui.theme.accentGreen
import com.lorvilia.game.ui.theme.accentPurple
import com.lorvilia.game.ui.theme.coinGold
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.teal80
import com.lorvilia.game.ui.theme.wrongRed
import com.lorvilia.game.ui.theme.xpViolet

/**
 * Gardner's eight intelligences with plain descriptions for
 * students, plus concrete study tips for each.
 */
enum class Intelligence(
    val title: String,
    val emoji: String,
    val tint: Color,
    val about: String,
    val tips: List<String>,
) {
    /**
     * Constructor arguments are positional in the order title, emoji, tint, about, tips, so each
     * entry must keep that order; every entry here supplies exactly three tips.
     */
    LINGUISTIC(
        "زبانی-کلامی", "📚", xpViolet,
        "با کلمه‌ها خوب فکر می‌کنی؛ خواندن، نوشتن و حرف زدن ابزار اصلی یادگیری توست.",
        listOf(
            "درس را با صدای بلند برای خودت توضیح بده.",
            "از هر درس یک خلاصه‌ی کوتاه با جمله‌های خودت بنویس.",
            "کلمه‌های کلیدی را در جمله‌ها و داستان‌های خودت به کار ببر.",
        ),
    ),
    LOGICAL(
        "منطقی-ریاضی", "🔢", gemCyan,
        "الگوها و رابطه‌ها را زود پیدا می‌کنی و دوست داری دلیل هر چیزی را بدانی.",
        listOf(
            "مطالب را در جدول، فهرست و نمودار مرتب کن.",
            "برای هر درس سؤال «چرا؟» بساز و جوابش را پیدا کن.",
            "مسئله‌ها را مرحله‌به‌مرحله و با نوشتن هر قدم حل کن.",
        ),
    ),
    SPATIAL(
        "دیداری-فضایی", "🎨", streakOrange,
        "با تصویر و شکل فکر می‌کنی و چیزها را به‌خوبی در ذهنت می‌بینی.",
        listOf(
            "برای هر فصل یک نقشه‌ی ذهنی رنگی بکش.",
            "کنار نکته‌ها شکل و نمودار بکش.",
            "با ماژیک‌های رنگی نکته‌های مهم را علامت بزن.",
        ),
    ),
    BODILY(
        "بدنی-جنبشی", "⚽", wrongRed,
        "با حرکت و انجام دادن یاد می‌گیری و بدنت را خوب کنترل می‌کنی.",
        listOf(
            "بین درس خواندن، استراحت‌های کوتاه و پرتحرک داشته باش.",
            "با کارت‌های دست‌ساز، ساختن مدل و آزمایش درس بخوان.",
            "هنگام حفظ کردن، قدم بزن یا با دست حرکت کن.",
        ),
    ),
    MUSICAL(
        "موسیقایی", "🎵", accentPurple,
        "به صدا، ریتم و آهنگ حساسی و الگوهای صوتی را خوب به خاطر می‌سپاری.",
        listOf(
            "فرمول‌ها و نکته‌ها را به شکل شعر یا آهنگ دربیاور.",
            "مطالب را با ریتم و ضرب گرفتن حفظ کن.",
            "اگر کمکت می‌کند، با موسیقی آرام و بی‌کلام درس بخوان.",
        ),
    ),
    INTERPERSONAL(
        "میان‌فردی", "🤝", coinGold,
        "دیگران را خوب می‌فهمی و در کار گروهی می‌درخشی.",
        listOf(
            "با دوستانت یک گروه مطالعه بساز.",
            "درس را به یک نفر دیگر یاد بده؛ خودت هم بهتر یاد می‌گیری.",
            "در درسی‌چی با دوستانت دوئل بازی کن و با هم رقابت کنید.",
        ),
    ),
    INTRAPERSONAL(
        "درون‌فردی", "🧘", teal80,
        "خودت را خوب می‌شناسی و با فکر کردن در تنهایی بهتر یاد می‌گیری.",
        listOf(
            "برای هر هفته هدف درسی بگذار و پیشرفتت را یادداشت کن.",
            "در جایی آرام و بی‌سروصدا درس بخوان.",
            "بعد از هر درس بنویس چه یاد گرفتی و کجایش برایت سخت بود.",
        ),
    ),
    /**
     * The semicolon after this last entry ends the constant list, which is required before the
     * companion object can follow.
     */
    NATURALIST(
        "طبیعت‌گرا", "🌿", accentGreen,
        "به طبیعت و جانداران علاقه داری و در مشاهده‌ی دقیق و دسته‌بندی مهارت داری.",
        listOf(
            "مطالب را دسته‌بندی و گروه‌بندی کن.",
            "درس‌ها را به نمونه‌هایی از طبیعت و دنیای اطرافت ربط بده.",
            "اگر می‌شود، گاهی در فضای باز یا کنار پنجره درس بخوان.",
        ),
    );

    companion object {
        /**
         * Matches against the constant's name exactly and case-sensitively, returning the first
         * hit or null: fromKey("SPATIAL") gives SPATIAL, while fromKey("spatial"), an unknown
         * string or a null key all give null. Renaming a constant therefore changes which strings
         * it accepts.
         */
        fun fromKey(key: String?): Intelligence? = entries.find { it.name == key }
    }
}
