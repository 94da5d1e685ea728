/*
 * Robolectric tests that start MyApp against a MockWebServer and check what its start-up sets up.
 * The companion starts the server once for the class and points the app at it through the
 * lorvilia.serverUrl system property before the tests run. The server answers only the
 * unread-notifications path and returns 404 for anything else. One test inspects the services
 * right after start, one runs a store purchase on the main looper, and one runs the inbox worker
 * and checks the notification it posts.
 */
package com.lorvilia.game

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.lorvilia.game.data.ads.AdProvider
import com.lorvilia.game.data.billing.BillingCancelledException
import com.lorvilia.game.notifications.InboxSyncWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MyApp's start-up services: billing, rewarded ads, the inbox worker and phone notifications. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = ApplicationProvider.getApplicationContext<MyApp>()

    @Test
    fun appStartsWithAllItsServices() {
        // Exactly one unique work named inbox-sync shows that start-up scheduled it once, without
        // duplicates.
        val sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("inbox-sync").get()
        assertEquals(1, sync.size)
        assertTrue(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isNotEmpty())
        // The providers are compared as sets, so their order does not matter, but both must be
        // configured and no other.
        assertEquals(setOf(AdProvider.YEKTANET, AdProvider.TAPSELL), app.serviceLocator.rewardedAds.configured.toSet())
        assertEquals("MELDEREL", app.serviceLocator.storeBilling.provider)
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @Test
    fun storePurchaseEndsCancelledOnTheStandInStore() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The purchase is a suspending call on Dispatchers.Main, so it queues on Robolectric's
        // main looper and does not run until that looper is idled.
        val purchase = GlobalScope.async(Dispatchers.Main) { app.serviceLocator.storeBilling.purchase(activity, "coins_small") }
        // Idling runs the queued main-thread work, so the purchase must complete here;
        // getCompletionExceptionOrNull throws if it is still running.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(purchase.getCompletionExceptionOrNull() is BillingCancelledException)
    }

    @Test
    fun inboxWorkerPostsAPhoneNotificationForAnUnreadItem() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.serviceLocator.tokenManager.saveTokens("access", "refresh")
        // WorkManager is a process singleton that Robolectric keeps from an earlier test's app:
        // drop it, so that schedule binds it to this test's app as MyApp.onCreate does.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        InboxSyncWorker.schedule(app)
        val work = OneTimeWorkRequestBuilder<InboxSyncWorker>().build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(work)
        // The worker runs on WorkManager's own threads, so this polls up to 200 rounds with 20 ms
        // sleeps, idling the main looper each round. return@repeat ends only the current round, so
        // after the work finishes each later round just idles and returns.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (workManager.getWorkInfoById(work.id).get()?.state?.isFinished == true) return@repeat
            Thread.sleep(20)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.id).get()?.state)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // The server returns one unread item, so exactly one notification is expected, with that
        // item's title as its content title.
        assertEquals(1, posted.size)
        assertEquals("نبرد تازه", shadowOf(posted[0]).contentTitle)
    }

    companion object {
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The match uses the full path with its query, so any other query string gets a 404.
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when (request.path) {
                    "/api/v1/notifications?unreadOnly=true" -> MockResponse().setBody(
                        """[{"id":"n1","type":"DUEL","title":"نبرد تازه","body":"رقیبت منتظر است"}]"""
                    )
                    else -> MockResponse().setResponseCode(404)
                }
            }
            server.start()
            // The base URL ends in /api/, so the app's v1/notifications request lands on the path
            // matched above.
            System.setProperty("lorvilia.serverUrl", server.url("/api/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // Cleared so that later test classes do not reach this server after it is shut down.
            System.clearProperty("lorvilia.serverUrl")
            server.shutdown()
        }
    }
}
