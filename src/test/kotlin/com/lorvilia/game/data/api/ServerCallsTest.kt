/*
 * Drives the repositories that ServiceLocator builds against an OkHttp MockWebServer on this
 * machine, and checks how HTTP outcomes turn into ApiResult values and token-manager state. setUp
 * points the lorvilia.serverUrl system property at the server before it constructs ServiceLocator,
 * and tearDown clears the property afterwards. Each test queues responses with enqueue in the
 * order the calls will consume them. It then reads the recorded requests back with takeRequest in
 * that same arrival order.
 */
package com.lorvilia.game.data.api

import androidx.test.core.app.ApplicationProvider
import com.lorvilia.game.MyApp
import com.lorvilia.game.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's server calls as ServiceLocator joins them, against an HTTP peer on this machine. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {
    private val server = MockWebServer()
    private lateinit var locator: ServiceLocator

    @Before
    fun setUp() {
        server.start()
        // server.url("/api/") yields a base ending in /api/, so the path expected for the OTP
        // request is /api/v1/auth/otp/request.
        System.setProperty("lorvilia.serverUrl", server.url("/api/").toString())
        locator = ServiceLocator(ApplicationProvider.getApplicationContext<MyApp>())
    }

    @After
    fun tearDown() {
        System.clearProperty("lorvilia.serverUrl")
        // The first test shuts the server down itself, so any exception from shutting it down
        // again is swallowed here.
        runCatching { server.shutdown() }
    }

    /**
     * Sets only the status code and the body, with no content-type header, so mapping must not
     * depend on one.
     */
    private fun json(code: Int, body: String) = MockResponse().setResponseCode(code).setBody(body)

    @Test
    fun successServerErrorAndUnreachableServerAreMapped() = runBlocking {
        server.enqueue(json(200, """{"sent":true,"expiresInSec":120,"devCode":"12345"}"""))
        val ok = locator.authRepository.requestOtp("09120000000")
        assertEquals("12345", (ok as ApiResult.Success).data.devCode)
        assertEquals("/api/v1/auth/otp/request", server.takeRequest().path)

        // A 400 with a string message maps to Error(message, 400), and a rejected code must leave
        // the user signed out.
        server.enqueue(json(400, """{"statusCode":400,"message":"کد نادرست است"}"""))
        assertEquals(ApiResult.Error("کد نادرست است", 400), locator.authRepository.verifyOtp("09120000000", "1"))
        assertFalse(locator.tokenManager.isLoggedIn.value)

        // A message given as a JSON array comes back as its items joined by newlines, as the
        // expected text shows.
        server.enqueue(json(422, """{"message":["نام کوتاه است","نام تکراری است"]}"""))
        assertEquals(ApiResult.Error("نام کوتاه است\nنام تکراری است", 422), locator.profileRepository.updateProfile(displayName = "a"))

        // With nothing listening, the call fails before any HTTP status exists, so the Error
        // carries a null statusCode; that is what separates a network failure from a server error.
        server.shutdown()
        val down = locator.profileRepository.getProfile()
        assertNull((down as ApiResult.Error).statusCode)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        // Three queued replies make the sequence: the original call gets 401, the refresh gets new
        // tokens, and the retried call gets the balances.
        locator.tokenManager.saveTokens("old-access", "old-refresh")
        server.enqueue(json(401, """{"message":"Unauthorized"}"""))
        server.enqueue(json(200, """{"accessToken":"new-access","refreshToken":"new-refresh"}"""))
        server.enqueue(json(200, """{"COIN":40,"GEM":3}"""))

        val result = locator.walletRepository.balances()

        assertEquals(40, (result as ApiResult.Success).data.COIN)
        // takeRequest returns requests in arrival order: original, refresh, retry.
        assertEquals("Bearer old-access", server.takeRequest().getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        // The refresh request must send the stored refresh token in its body.
        assertTrue(refresh.body.readUtf8().contains("old-refresh"))
        assertEquals("Bearer new-access", server.takeRequest().getHeader("Authorization"))
        assertEquals("new-refresh", locator.tokenManager.getRefreshToken())
    }

    @Test
    fun failedRefreshClearsTheTokensAndSignsOut() = runBlocking {
        locator.tokenManager.saveTokens("old-access", "old-refresh")
        // The second 401 answers the refresh itself. The expected 401 and a requestCount of 2 show
        // that the original call is not retried after a failed refresh.
        server.enqueue(json(401, """{"message":"Unauthorized"}"""))
        server.enqueue(json(401, """{"message":"refresh expired"}"""))

        val result = locator.walletRepository.balances()

        assertEquals(401, (result as ApiResult.Error).statusCode)
        assertFalse(locator.tokenManager.isLoggedIn.value)
        assertNull(locator.tokenManager.getAccessToken())
        assertEquals(2, server.requestCount)
    }
}
