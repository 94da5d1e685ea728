package com.lorvilia.game

import android.app.Application
import com.lorvilia.game.audio.GameAudio
import com.lorvilia.game.di.ServiceLocator
import com.lorvilia.game.notifications.InboxSyncWorker
import com.lorvilia.game.notifications.PhoneNotifier

class MyApp : Application() {

    lateinit var serviceLocator: ServiceLocator
        private set

    override fun onCreate() {
        super.onCreate()
        // Created first because the audio setup and the rewarded-ads call below both read from it.
        serviceLocator = ServiceLocator(this)
        // موتور صدا را یک‌بار راه‌اندازی کن
        GameAudio.init(this, serviceLocator.audioPreferences)
        // کانال اعلان‌های گوشی
        PhoneNotifier.ensureChannel(this)
        // سرکشی دوره‌ای صندوقِ پیام در پس‌زمینه
        InboxSyncWorker.schedule(this)
        // SDK تبلیغات پاداشی
        serviceLocator.rewardedAds.init(this)
    }
}
