/*
 * Holds the fixed Persian content for three self-assessment tests and the card text shown for
 * each. Gardner statements are kept per intelligence and then interleaved into one 40-item list,
 * so a taker never sees five statements for the same intelligence in a row. `info()` maps each
 * `PsychTestKind` to its emoji, tint, texts and estimated minutes. For MBTI, the file supplies
 * forced-choice pairs tagged by axis and a profile for each four-letter type. Top-level properties
 * in one file are initialized in source order, so `GARDNER_STATEMENTS` must stay above
 * `gardnerItems`, which reads it while it is being built.
 */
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
    // Each block uses statement number `block` from every intelligence, so the five blocks use up
    // the five statements per list exactly. If any list had fewer than five entries, indexing
    // would throw while the property initializes.
    for (block in 0 until 5) {
        // Shifting every index by `block * 3` modulo the entry count is a rotation, so each block
        // is a permutation with every intelligence exactly once. With eight entries, block 0
        // starts at index 0 and block 1 runs 3,4,5,6,7,0,1,2. Block 2 starts at 6, block 3 at 9
        // mod 8 = 1, and block 4 at 12 mod 8 = 4. Consecutive blocks therefore open with different
        // intelligences.
        val order = Intelligence.entries.indices.map { (it + block * 3) % Intelligence.entries.size }
        for (idx in order) {
            // `idx` comes from the rotation above and always stays within 0 until size, so this
            // lookup cannot go out of range.
            val intel = Intelligence.entries[idx]
            // `getValue` throws `NoSuchElementException` for an intelligence with no statement
            // list. Every `Intelligence` entry must therefore have a key in `GARDNER_STATEMENTS`,
            // or building `gardnerItems` fails.
            val q = GARDNER_STATEMENTS.getValue(intel)[block]
            // Items are appended block by block, so item `block * 8 + k` is the k-th intelligence
            // of that block's rotation, and the finished list has 5 × 8 = 40 items.
            add(GardnerItem(intel, q))
        }
    }
}

/* ------------------------------------------------------------------ info */

fun PsychTestKind.info(): PsychTestInfo = when (this) {
    // The minutes are an estimate stated by hand.
    PsychTestKind.GARDNER -> PsychTestInfo(
        emoji = "🌈",
        tint = correctGreen,
        blurb = "در کدام‌یک از هشت نوع هوش قوی‌تری؟",
        intro = "گاردنر می‌گوید هر کس چند نوع هوش دارد: زبانی، منطقی، تصویری، بدنی، موسیقایی، اجتماعی، درونی و طبیعت‌گرا. برای هر جمله بگو چقدر شبیه توست. جواب درست و غلط ندارد؛ فقط صادقانه جواب بده.",
        minutes = 7,
        note = "نتیجه برای شناخت بیشتر خودت و پیدا کردن روش درس خواندن مناسب است، نه یک تشخیص قطعی.",
    )
    // `info()` is a function, not a cached map, so each call builds a new `PsychTestInfo` with
    // these same fixed values.
    PsychTestKind.RAVEN -> PsychTestInfo(
        emoji = "🧩",
        tint = gemCyan,
        blurb = "معماهای تصویری برای سنجیدن قدرت الگویابی",
        intro = "در هر جدول، شکل‌ها در سطرها و ستون‌ها از یک الگو پیروی می‌کنند و یک خانه خالی است. الگو را پیدا کن و از شش گزینه، آن را که جای علامت سؤال را درست پر می‌کند انتخاب کن. معماها کم‌کم سخت‌تر می‌شوند.",
        minutes = 10,
        note = "این یک تست تمرینی کوتاه برای سرگرمی و خودشناسی است و نمره‌ی رسمی هوش (IQ) نیست.",
    )
    // The `when` has no `else` branch, so as an expression it compiles only while these three
    // branches cover every `PsychTestKind`. Adding a kind forces a new branch here, and the
    // compiler points to it.
    PsychTestKind.MBTI -> PsychTestInfo(
        emoji = "🎭",
        tint = xpViolet,
        blurb = "تیپ شخصیتی چهارحرفی‌ات را پیدا کن",
        intro = "در هر سؤال دو جمله می‌بینی. آن را که بیشتر شبیه توست انتخاب کن، حتی اگر هر دو کمی درست باشند. جواب درست و غلط ندارد؛ هر تیپ نقطه‌قوت‌های خودش را دارد.",
        minutes = 8,
        note = "این تست الهام‌گرفته از MBTI است و برای شناخت بیشتر خودت ساخته شده، نه برچسب زدن.",
    )
}

/* ------------------------------------------------------------------ MBTI */

/** Three pairs per axis; the first statement leans to the axis's first letter. */
val mbtiItems: List<MbtiItem> = listOf(
    MbtiItem(MbtiAxis.EI, "بعد از یک روز شلوغ، با دوستانم بودن حالم را خوب می‌کند.", "بعد از یک روز شلوغ، تنها بودن حالم را خوب می‌کند.", true),
    MbtiItem(MbtiAxis.SN, "به جزئیات و واقعیت‌های همین حالا توجه می‌کنم.", "به معنای پشت چیزها و امکان‌های آینده فکر می‌کنم.", false),
    MbtiItem(MbtiAxis.TF, "تصمیم را با منطق و دلیل می‌گیرم.", "تصمیم را با توجه به احساس آدم‌ها می‌گیرم.", true),
    MbtiItem(MbtiAxis.JP, "دوست دارم کارها از قبل برنامه داشته باشند.", "دوست دارم کارها را همان لحظه پیش ببرم.", false),
    MbtiItem(MbtiAxis.EI, "در کلاس زود حرفم را بلند می‌گویم.", "در کلاس اول فکر می‌کنم، بعد حرف می‌زنم.", false),
    MbtiItem(MbtiAxis.SN, "درس را با مثال‌های واقعی بهتر می‌فهمم.", "درس را با ایده‌ی کلی و ارتباط‌ها بهتر می‌فهمم.", true),
    MbtiItem(MbtiAxis.TF, "نقد صریح را بیشتر از تعریف دوست دارم.", "تشویق و همدلی بیشتر به من انگیزه می‌دهد.", false),
    MbtiItem(MbtiAxis.JP, "تکلیف را زود تمام می‌کنم تا خیالم راحت باشد.", "تکلیف را نزدیک مهلت با انرژی بیشتری انجام می‌دهم.", true),
    MbtiItem(MbtiAxis.EI, "کار گروهی به من انرژی می‌دهد.", "کار تنهایی به من انرژی می‌دهد.", true),
    MbtiItem(MbtiAxis.SN, "روش‌های امتحان‌شده را ترجیح می‌دهم.", "روش‌های تازه را امتحان می‌کنم.", false),
    MbtiItem(MbtiAxis.TF, "در بحث، درست بودن مهم‌تر است.", "در بحث، دلخور نشدن دیگران مهم‌تر است.", true),
    MbtiItem(MbtiAxis.JP, "میز و کیفم همیشه مرتب است.", "وسایلم را هر جا دم دست باشد می‌گذارم.", false),
)

/**
 * Wraps the single strength and tip in one-element lists because `MbtiProfile` takes lists. A
 * profile with several strengths or tips would have to be built with the constructor directly. The
 * `mbtiProfiles` keys are spelled with letters in E/I, S/N, T/F, J/P order. A type string
 * assembled in any other order finds no entry, and `Map.get` returns null.
 */
private fun profile(nickname: String, about: String, strength: String, tip: String) =
    MbtiProfile(nickname, about, listOf(strength), listOf(tip))

/** One profile for each of the 16 four-letter types. */
val mbtiProfiles: Map<String, MbtiProfile> = mapOf(
    "ISTJ" to profile("بازرس", "دقیق، قابل اعتماد و اهل نظم.", "پشتکار", "برای هر درس جدول زمانی بنویس."),
    "ISFJ" to profile("مدافع", "مهربان، وظیفه‌شناس و دقیق.", "دلسوزی", "نکته‌ها را در دفترچه‌ای مرتب جمع کن."),
    "INFJ" to profile("مشاور", "آرمان‌گرا، عمیق و الهام‌بخش.", "بینش", "هر مبحث را به یک هدف بزرگ‌تر وصل کن."),
    "INTJ" to profile("معمار", "راهبردی، مستقل و کنجکاو.", "برنامه‌ریزی", "نقشه‌ی ذهنی هر فصل را بکش."),
    "ISTP" to profile("صنعتگر", "عمل‌گرا و حل‌کننده‌ی مسئله.", "خونسردی", "با حل تمرین یاد بگیر، نه فقط خواندن."),
    "ISFP" to profile("هنرمند", "آرام، حساس و خلاق.", "خلاقیت", "خلاصه‌ها را با رنگ و تصویر بنویس."),
    "INFP" to profile("میانجی", "خیال‌پرداز، صادق و همدل.", "همدلی", "درس را به موضوع‌های مورد علاقه‌ات ربط بده."),
    "INTP" to profile("منطق‌دان", "تحلیل‌گر، کنجکاو و مستقل.", "تحلیل", "از خودت «چرا؟» بپرس و جواب را بنویس."),
    "ESTP" to profile("کارآفرین", "پرانرژی، جسور و اهل عمل.", "سرعت عمل", "درس را در جلسه‌های کوتاه و فعال بخوان."),
    "ESFP" to profile("سرگرم‌کننده", "شاد، اجتماعی و خودجوش.", "انرژی", "با دوستانت مسابقه‌ی پرسش و پاسخ بگذار."),
    "ENFP" to profile("مبارز", "پرشور، خلاق و اجتماعی.", "الهام‌بخشی", "هدف‌های کوچک بگذار تا کار را تمام کنی."),
    "ENTP" to profile("مناظره‌گر", "نوآور، بذله‌گو و چالش‌جو.", "ایده‌پردازی", "مبحث را برای کسی توضیح بده."),
    "ESTJ" to profile("مدیر", "سازمان‌ده، قاطع و مسئول.", "مدیریت", "فهرست کارها را تیک بزن و پیش برو."),
    "ESFJ" to profile("همیار", "اجتماعی، مهربان و همراه.", "همکاری", "در گروه مطالعه نقش هماهنگ‌کننده را بگیر."),
    "ENFJ" to profile("رهبر الهام‌بخش", "گرم، متعهد و رهبر.", "رهبری", "به دیگران درس بده تا خودت بهتر یاد بگیری."),
    "ENTJ" to profile("فرمانده", "جاه‌طلب، منطقی و رهبر.", "قاطعیت", "برای هر هفته هدف روشن و قابل اندازه‌گیری بگذار."),
)
