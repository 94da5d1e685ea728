package com.lorvilia.game.ui.insights.tests

import com.lorvilia.game.data.model.PsychTestKind
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.xpViolet

/** Gardner answer scale labels. */
val gardnerScale = listOf("اصلاً", "کم", "تا حدی", "زیاد", "خیلی زیاد")

/** Five statements per intelligence (Persian). */
private val GARDNER_STATEMENTS = mapOf(
    Intelligence.LINGUISTIC to listOf(
        "از خواندن کتاب و داستان لذت می‌برم.",
        "دوست دارم داستان، شعر یا خاطره بنویسم.",
        "کلمه‌های تازه را زود یاد می‌گیرم و به کار می‌برم.",
        "وقتی چیزی را برای دیگران توضیح می‌دهم، حرفم را خوب می‌فهمند.",
        "از بازی‌های کلمه‌ای مثل جدول کلمات و مشاعره خوشم می‌آید.",
    ),
    Intelligence.LOGICAL to listOf(
        "حل کردن معما و مسئله‌های ریاضی برایم جذاب است.",
        "دوست دارم بدانم چیزها چرا و چطور کار می‌کنند.",
        "حساب‌های ذهنی را سریع انجام می‌دهم.",
        "از بازی‌های فکری مثل شطرنج، سودوکو یا مکعب روبیک لذت می‌برم.",
        "کارهایم را مرحله‌به‌مرحله و با برنامه انجام می‌دهم.",
    ),
    Intelligence.SPATIAL to listOf(
        "وقتی چیزی یاد می‌گیرم، تصویرش را در ذهنم می‌بینم.",
        "نقاشی کشیدن، رنگ‌آمیزی یا ساختن کاردستی را دوست دارم.",
        "نقشه‌ها را خوب می‌فهمم و راه را زود پیدا می‌کنم.",
        "پازل و لگو را با حوصله و درست کنار هم می‌چینم.",
        "شکل‌ها، نمودارها و عکس‌ها کمکم می‌کنند درس را بهتر بفهمم.",
    ),
    Intelligence.BODILY to listOf(
        "ورزش و بازی‌های پرتحرک را خیلی دوست دارم.",
        "وقتی مدت زیادی یک‌جا می‌نشینم، بی‌حوصله می‌شوم.",
        "کارهای دستی مثل ساختن و تعمیر کردن را خوب یاد می‌گیرم.",
        "حرکت‌های ورزشی یا نمایشی را زود یاد می‌گیرم.",
        "وقتی چیزی را خودم امتحان کنم، بهتر از شنیدنش یاد می‌گیرم.",
    ),
    Intelligence.MUSICAL to listOf(
        "آهنگ‌ها و ملودی‌ها زود در ذهنم می‌مانند.",
        "وقتی کار می‌کنم یا درس می‌خوانم، دوست دارم زمزمه کنم یا ضرب بگیرم.",
        "اگر کسی خارج بخواند یا ساز ناکوک باشد، زود متوجه می‌شوم.",
        "نواختن ساز یا آواز خواندن را دوست دارم (یا دوست دارم یاد بگیرم).",
        "چیزهایی را که با شعر یا آهنگ یاد بگیرم، بهتر حفظ می‌کنم.",
    ),
    Intelligence.INTERPERSONAL to listOf(
        "دوست دارم با دوستانم کار گروهی انجام بدهم.",
        "دوستانم وقتی ناراحت‌اند، سراغ من می‌آیند و با من حرف می‌زنند.",
        "زود می‌فهمم دیگران چه حسی دارند.",
        "در جمع‌های تازه، راحت با بقیه دوست می‌شوم.",
        "دوست دارم به هم‌کلاسی‌هایم در درس کمک کنم.",
    ),
    Intelligence.INTRAPERSONAL to listOf(
        "می‌دانم در چه کارهایی خوبم و در چه کارهایی باید بهتر شوم.",
        "گاهی دوست دارم تنها باشم و درباره‌ی خودم فکر کنم.",
        "برای خودم هدف می‌گذارم و برای رسیدن به آن تلاش می‌کنم.",
        "احساساتم را خوب می‌شناسم و می‌توانم آن‌ها را توضیح بدهم.",
        "دوست دارم دفترچه‌ی خاطرات داشته باشم یا فکرهایم را یادداشت کنم.",
    ),
    Intelligence.NATURALIST to listOf(
        "حیوانات و گیاهان برایم خیلی جالب‌اند.",
        "دوست دارم در طبیعت، پارک یا کوه وقت بگذرانم.",
        "جمع کردن و دسته‌بندی چیزهایی مثل سنگ، برگ یا صدف را دوست دارم.",
        "تغییر هوا، فصل‌ها و آسمان را با دقت نگاه می‌کنم.",
        "برنامه‌ها و کتاب‌های مربوط به حیوانات و طبیعت را دوست دارم.",
    ),
)

/** 40 items: 5 blocks of 8, each block contains all 8 intelligences once.
 *  The order is rotated by three positions per block. */
val gardnerItems: List<GardnerItem> = buildList {
    // The block count of 5 must not exceed the shortest statement list. Raising it without adding
    // statements fails when this top-level value is first initialised.
    for (block in 0 until 5) {
        // Rotating by three per block moves each intelligence to a different position in each
        // block. With 8 entries, block 1 gives order 3,4,5,6,7,0,1,2, and block 4 shifts by 12 % 8
        // = 4, giving 4,5,6,7,0,1,2,3. The modulo keeps every index within the entries list, so
        // each block still visits every intelligence exactly once.
        val order = Intelligence.entries.indices.map { (it + block * 3) % Intelligence.entries.size }
        // Each entry in order is an index into Intelligence.entries, not an intelligence itself.
        for (idx in order) {
            val intel = Intelligence.entries[idx]
            // The block number also picks the statement, so each intelligence's five statements
            // are used once each, in list order, across the five blocks. getValue throws if an
            // Intelligence entry has no list, and indexing throws if a list holds fewer than five
            // statements, so both maps must stay complete.
            val q = GARDNER_STATEMENTS.getValue(intel)[block]
            // Each item keeps its intelligence, so answers can be grouped back per intelligence
            // whatever position the item appears in.
            add(GardnerItem(intel, q))
        }
    }
}

/* ------------------------------------------------------------------ info */

fun PsychTestKind.info(): PsychTestInfo = when (this) {
    // itemCount is stated here by hand rather than taken from gardnerItems.size.
    PsychTestKind.GARDNER -> PsychTestInfo(
        emoji = "🌈",
        color = correctGreen,
        title = "در کدام‌یک از هشت نوع هوش قوی‌تری؟",
        description = "گاردنر می‌گوید هر کس چند نوع هوش دارد: زبانی، منطقی، تصویری، بدنی، موسیقایی، اجتماعی، درونی و طبیعت‌گرا. برای هر جمله بگو چقدر شبیه توست. جواب درست و غلط ندارد؛ فقط صادقانه جواب بده.",
        itemCount = 7,
        note = "نتیجه برای شناخت بیشتر خودت و پیدا کردن روش درس خواندن مناسب است، نه یک تشخیص قطعی.",
        null,
    )
    // Unlike the other two tests, the description promises six answer options and puzzles that
    // grow harder.
    PsychTestKind.RAVEN -> PsychTestInfo(
        emoji = "🧩",
        color = gemCyan,
        title = "معماهای تصویری برای سنجیدن قدرت الگویابی",
        description = "در هر جدول، شکل‌ها در سطرها و ستون‌ها از یک الگو پیروی می‌کنند و یک خانه خالی است. الگو را پیدا کن و از شش گزینه، آن را که جای علامت سؤال را درست پر می‌کند انتخاب کن. معماها کم‌کم سخت‌تر می‌شوند.",
        itemCount = 10,
        note = "این یک تست تمرینی کوتاه برای سرگرمی و خودشناسی است و نمره‌ی رسمی هوش (IQ) نیست.",
        null,
    )
    // The last argument is positional, after named ones, so it must stay the final parameter of
    // PsychTestInfo.
    PsychTestKind.MBTI -> PsychTestInfo(
        emoji = "🎭",
        color = xpViolet,
        title = "تیپ شخصیتی چهارحرفی‌ات را پیدا کن",
        description = "در هر سؤال دو جمله می‌بینی. آن را که بیشتر شبیه توست انتخاب کن، حتی اگر هر دو کمی درست باشند. جواب درست و غلط ندارد؛ هر تیپ نقطه‌قوت‌های خودش را دارد.",
        itemCount = 8,
        note = "این تست الهام‌گرفته از MBTI است و برای شناخت بیشتر خودت ساخته شده، نه برچسب زدن.",
        null,
    )
}
