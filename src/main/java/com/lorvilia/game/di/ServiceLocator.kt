/*
 * Builds the app's shared objects once, as properties run top to bottom: preference and token
 * stores, then an OkHttp client with auth and logging interceptors and a token authenticator, then
 * Retrofit over serverUrl, the single ApiService proxy, and the repositories and services that use
 * it. Since initializers run in declaration order, each property must stay below everything it
 * reads; the play-time tracker, for example, needs tokenManager and insightsRepository above it.
 */
package com.lorvilia.game.di

import android.content.Context
import com.lorvilia.game.data.ads.RewardedAdService
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.AuthInterceptor
import com.lorvilia.game.data.api.TokenAuthenticator
import com.lorvilia.game.data.billing.StoreBilling
import com.lorvilia.game.data.billing.createStoreBilling
import com.lorvilia.game.data.local.TokenManager
import com.lorvilia.game.data.repository.AuthRepository
import com.lorvilia.game.data.repository.BoostersRepository
import com.lorvilia.game.data.repository.CampaignsRepository
import com.lorvilia.game.data.repository.ClassBattleRepository
import com.lorvilia.game.data.repository.ContentRepository
import com.lorvilia.game.data.repository.DuelRepository
import com.lorvilia.game.data.repository.EngagementRepository
import com.lorvilia.game.data.repository.InsightsRepository
import com.lorvilia.game.data.repository.LeaderboardRepository
import com.lorvilia.game.data.repository.NotificationsRepository
import com.lorvilia.game.data.repository.PaymentsRepository
import com.lorvilia.game.data.repository.PracticeRepository
import com.lorvilia.game.data.repository.ProfileRepository
import com.lorvilia.game.data.repository.ProgressionRepository
import com.lorvilia.game.data.repository.ReferralRepository
import com.lorvilia.game.data.repository.ReportRepository
import com.lorvilia.game.data.repository.ReviewRepository
import com.lorvilia.game.data.repository.SupportRepository
import com.lorvilia.game.data.repository.TournamentsRepository
import com.lorvilia.game.data.repository.WalletRepository
import com.lorvilia.game.data.usage.PlayTimeTracker
import com.lorvilia.game.settings.AudioPreferences
import com.lorvilia.game.settings.BiometricPreferences
import com.lorvilia.game.settings.ThemePreferences
import com.lorvilia.game.ui.onboarding.OnboardingPreferences
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Simple manual dependency injection.
 */
class ServiceLocator(context: Context) {

    companion object {
        /**
         * The fallback address; Retrofit requires a base URL ending in "/", which this one does.
         */
        const val BASE_URL = "https://server.example/api/"

        /** BASE_URL, unless the system property lorvilia.serverUrl points at another server. */
        val serverUrl: String get() = System.getProperty("lorvilia.serverUrl") ?: BASE_URL
    }

    /**
     * Shared by the auth interceptor, the authenticator, authRepository, the play-time tracker and
     * the rewarded-ad service, so they all see the same token state.
     */
    val tokenManager = TokenManager(context)
    val themePreferences = ThemePreferences(context)
    val biometricPreferences = BiometricPreferences(context)
    val audioPreferences = AudioPreferences(context)
    val onboardingPreferences = OnboardingPreferences(context)

    /** In-app billing. */
    val storeBilling: StoreBilling = createStoreBilling(context)

    /**
     * With Level.NONE nothing is logged; the redaction only matters if the level is raised, and
     * then masks the Authorization header in the log output.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
        redactHeader("Authorization")
    }

    /**
     * Added before the logging interceptor, so the logger sees each request only after this
     * interceptor has handled it.
     */
    private val authInterceptor = AuthInterceptor(tokenManager)
    /**
     * OkHttp consults an authenticator when a response comes back 401; it gets serverUrl on its
     * own, read from the system property at construction.
     */
    private val tokenAuthenticator = TokenAuthenticator(tokenManager, serverUrl)

    /**
     * Pinned to HTTP/1.1 only, with 30-second limits on connecting, reading and writing.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .authenticator(tokenAuthenticator)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Gson converts request and response bodies; serverUrl is read again here, at construction.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(serverUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * One proxy instance shared by every repository below, so all calls go through the same client
     * and auth chain.
     */
    val apiService: ApiService = retrofit.create(ApiService::class.java)

    // Repositories
    val authRepository = AuthRepository(apiService, tokenManager)
    /**
     * Unlike authRepository, these repositories take only the API service and no token manager.
     */
    val profileRepository = ProfileRepository(apiService)
    val contentRepository = ContentRepository(apiService)
    val progressionRepository = ProgressionRepository(apiService)
    val practiceRepository = PracticeRepository(apiService)
    val duelRepository = DuelRepository(apiService)
    val boostersRepository = BoostersRepository(apiService)
    val walletRepository = WalletRepository(apiService)
    val reviewRepository = ReviewRepository(apiService)
    val engagementRepository = EngagementRepository(apiService)
    val leaderboardRepository = LeaderboardRepository(apiService)
    val notificationsRepository = NotificationsRepository(apiService)
    val paymentsRepository = PaymentsRepository(apiService)
    val tournamentsRepository = TournamentsRepository(apiService)
    val referralRepository = ReferralRepository(apiService)
    val reportRepository = ReportRepository(apiService)
    val supportRepository = SupportRepository(apiService)
    val insightsRepository = InsightsRepository(apiService)

    /** Foreground play-time tracker. */
    val playTime = PlayTimeTracker(context, tokenManager, insightsRepository)

    /** Rewarded ad service. */
    val rewardedAds = RewardedAdService(supportRepository, tokenManager)

    /**
     * Declared after playTime and rewardedAds, which is fine since they depend only on apiService
     * above.
     */
    val classBattleRepository = ClassBattleRepository(apiService)
    val campaignsRepository = CampaignsRepository(apiService)
}
