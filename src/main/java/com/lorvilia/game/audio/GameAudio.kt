package com.lorvilia.game.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.lorvilia.game.R
import com.lorvilia.game.settings.AudioPreferences

/**
 * موتور صدای بازی.
 *
 * دو نوع صدا داریم:
 *  ۱) افکت‌های کوتاه — با [SoundPool] (سبک و فوری).
 *  ۲) موسیقی پس‌زمینه — با [MediaPlayer].
 *
 * وقتی مقابل رقیب هستیم موسیقی خاموش می‌شود؛ پس از خروج از نبرد دوباره
 * موسیقی برمی‌گردد. تنظیمِ صدا/موسیقی هم از [AudioPreferences] خوانده می‌شود.
 *
 * init یک‌بار در [com.lorvilia.game.MyApp.onCreate] صدا زده می‌شود.
 */
object GameAudio {

    private var soundPool: SoundPool? = null
    private var music: MediaPlayer? = null
    private var prefs: AudioPreferences? = null
    private var appContext: Context? = null

    // شناسهٔ صدای هر افکت (0 یعنی لود نشده)
    private var tickId = 0
    private var timeUpId = 0
    private var correctId = 0
    private var wrongId = 0
    private var winId = 0
    private var lossId = 0
    private var messageId = 0
    private var waitingId = 0
    private var notifyId = 0

    /** آیا الان در میدان نبرد (روبه‌روی رقیب) هستیم؟ — موسیقی خاموش می‌شود. */
    @Volatile
    private var inDuel = false

    /** یک آهنگ در لیست انتخاب: فایل صدا + عنوان نمایشی. */
    data class Track(val res: Int, val title: String)

    /** لیست آهنگ‌ها. ترتیبِ اندیس = همان مقدار [AudioPreferences.setMusicTrack]. */
    val TRACKS = listOf(
        Track(R.raw.music_track_7, "رویا"),
        Track(R.raw.music_track_14, "نسیم"),
        Track(R.raw.music_track_15, "آسمان"),
        Track(R.raw.music_track_16, "چشمه"),
        Track(R.raw.music_track_11, "آرامش"),
        Track(R.raw.music_track_12, "باران"),
        Track(R.raw.music_track_13, "مهتاب"),
        Track(R.raw.music_track_1, "کهکشان"),
    )
    /** کدام آهنگ الان لود شده (−1 یعنی هیچ). */
    private var musicTrackIndex = -1

    /** راه‌اندازی یک‌باره؛ چند بار صدا زدن بی‌اثر و امن است. */
    fun init(context: Context, preferences: AudioPreferences) {
        // A non-null pool marks the engine as ready; later calls keep the first context and
        // preferences.
        if (soundPool != null) return
        appContext = context.applicationContext
        prefs = preferences

        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most four cues sound at once.
        val pool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attrs)
            .build()
        tickId = pool.load(context, R.raw.sfx_tick, 1)
        timeUpId = pool.load(context, R.raw.sfx_timeup, 1)
        correctId = pool.load(context, R.raw.sfx_correct, 1)
        wrongId = pool.load(context, R.raw.sfx_wrong, 1)
        winId = pool.load(context, R.raw.sfx_win, 1)
        lossId = pool.load(context, R.raw.sfx_loss, 1)
        messageId = pool.load(context, R.raw.sfx_message, 1)
        waitingId = pool.load(context, R.raw.sfx_waiting, 1)
        notifyId = pool.load(context, R.raw.sfx_notify, 1)
        // The pool is published only after all loads are requested, so playCue sees either no pool
        // or the full set of ids.
        soundPool = pool
    }

    // ── افکت‌های کوتاه (با رعایت تنظیم «صدا») ──
    fun playTick()     = playCue(tickId, 0.6f)
    fun playTimeUp()   = playCue(timeUpId, 0.9f)
    fun playCorrect()  = playCue(correctId, 0.8f)
    fun playWrong()    = playCue(wrongId, 0.7f)
    fun playWin()      = playCue(winId, 0.9f)
    fun playLoss()     = playCue(lossId, 0.8f)
    fun playMessage()  = playCue(messageId, 0.8f)
    fun playWaiting()  = playCue(waitingId, 0.5f)
    fun playNotify()   = playCue(notifyId, 0.8f)

    private fun playCue(id: Int, volume: Float) {
        // Sound plays only when the setting is known and true; with no preferences yet, cues stay
        // silent.
        if (prefs?.soundEnabled?.value != true) return // صدا خاموش است
        val pool = soundPool ?: return
        // A zero id means that cue was never loaded.
        if (id == 0) return
        try { pool.play(id, volume, volume, 1, 0, 1f) } catch (_: Throwable) { /* بی‌سروصدا */ }
    }

    // ── موسیقی پس‌زمینه (با رعایت تنظیم «موسیقی» و حالت نبرد) ──

    fun startMusic() {
        if (prefs?.musicEnabled?.value != true) return // موسیقی خاموش است
        if (inDuel) return // در میدان نبرد موسیقی پخش نمی‌شود
        val ctx = appContext ?: return
        // An out-of-range stored index is clamped, so 9 with eight tracks plays the last one and
        // -1 plays the first.
        val idx = (prefs?.musicTrack?.value ?: 0).coerceIn(0, TRACKS.lastIndex)
        // اگر آهنگ انتخابی عوض شده، ترک قبلی را تمام کن و دوباره بساز
        if (music != null && musicTrackIndex != idx) stopMusic()
        val m = music ?: run {
            val player = try {
                MediaPlayer.create(ctx, TRACKS[idx].res)?.apply {
                    isLooping = true // ادامهٔ بی‌نهایت
                    setVolume(0.32f, 0.32f)
                }
            } catch (_: Throwable) { null } ?: return
            music = player
            musicTrackIndex = idx
            player
        }
        // start is skipped while already playing, so repeated calls from onStart and leaveDuel do
        // not restart the track.
        try { if (!m.isPlaying) m.start() } catch (_: Throwable) { /* بی‌سروصدا */ }
    }

    fun pauseMusic() {
        try { music?.let { if (it.isPlaying) it.pause() } } catch (_: Throwable) { /* ignore */ }
    }

    fun stopMusic() {
        // The player is released, so the fields are cleared and the next start builds a fresh one.
        try { music?.let { if (it.isPlaying) it.stop(); it.release() } } catch (_: Throwable) { /* ignore */ }
        music = null
        musicTrackIndex = -1
    }

    /** وقتی در تنظیمات روشن/خاموش می‌شود اعمال کن (همان‌جا، نه منتظر ورود بعدی). */
    fun onMusicSettingChanged(enabled: Boolean) {
        if (enabled) startMusic() else stopMusic()
    }

    /** کاربر آهنگ دیگری انتخاب کرده: ذخیره + ترک قبلی + پخش فوریِ جدید (همان‌جا، نه
     *  منتظر ورود بعدی؛ اگر موسیقی خاموش باشد startMusic بی‌اثر است). */
    fun onTrackChanged(index: Int) {
        prefs?.setMusicTrack(index)
        // Stopping first forces startMusic to rebuild even when the index is unchanged.
        stopMusic()
        startMusic()
    }

    /** ورود به میدان جنگ: موسیقی خاموش شود. */
    fun enterDuel() {
        // The flag is set before pausing so a startMusic racing in afterward also returns early.
        inDuel = true
        pauseMusic()
    }

    /** خروج از میدان جنگ: اگر تنظیم روشن باشد، موسیقی برگردد. */
    fun leaveDuel() {
        inDuel = false
        startMusic()
    }
}
