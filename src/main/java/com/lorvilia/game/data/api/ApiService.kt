/*
 * Declares the app's HTTP routes as a Retrofit interface grouped by feature: auth, profile,
 * curriculum, practice, wallet, duels, classes, payments and insights. Retrofit generates the
 * implementation at runtime, and each path is relative, so it resolves against the base URL of
 * whatever Retrofit instance builds it. Every method is a suspend function returning Response<T>,
 * so an HTTP error status does not throw; it comes back as a non-successful Response with a null
 * body(), while network failures still throw. The interface holds no state, so anything that links
 * one call to the next travels in path ids, query values or request bodies.
 */
package com.lorvilia.game.data.api

import com.lorvilia.game.data.model.AchievementView
import com.lorvilia.game.data.model.AnswerQuizRequest
import com.lorvilia.game.data.model.AnswerQuizResult
import com.lorvilia.game.data.model.AppConfig
import com.lorvilia.game.data.model.ApplyReferralRequest
import com.lorvilia.game.data.model.AwardsMe
import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.BoosterInventory
import com.lorvilia.game.data.model.BuyBoosterRequest
import com.lorvilia.game.data.model.CampaignDetail
import com.lorvilia.game.data.model.CampaignView
import com.lorvilia.game.data.model.CanReportResult
import com.lorvilia.game.data.model.ChallengeRequest
import com.lorvilia.game.data.model.ClassAvatarRequest
import com.lorvilia.game.data.model.ClassBattle
import com.lorvilia.game.data.model.ClassChatRequest
import com.lorvilia.game.data.model.ClassDuelInfo
import com.lorvilia.game.data.model.ClassInfo
import com.lorvilia.game.data.model.ClassInviteRequest
import com.lorvilia.game.data.model.ClassInviteResult
import com.lorvilia.game.data.model.ClassInviteView
import com.lorvilia.game.data.model.ClassLeaderboardEntry
import com.lorvilia.game.data.model.ClassMember
import com.lorvilia.game.data.model.ClassMessage
import com.lorvilia.game.data.model.CohortView
import com.lorvilia.game.data.model.ContentRequestBody
import com.lorvilia.game.data.model.ContentRequestView
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.CourseEnrollment
import com.lorvilia.game.data.model.CourseTree
import com.lorvilia.game.data.model.CreateClassBattleRequest
import com.lorvilia.game.data.model.CurrentClassBattle
import com.lorvilia.game.data.model.DailyDuelLimit
import com.lorvilia.game.data.model.Device
import com.lorvilia.game.data.model.DuelAnswerRequest
import com.lorvilia.game.data.model.DuelAnswerResult
import com.lorvilia.game.data.model.DuelBoosterRequest
import com.lorvilia.game.data.model.DuelRequests
import com.lorvilia.game.data.model.EnrollRequest
import com.lorvilia.game.data.model.FinishQuizRequest
import com.lorvilia.game.data.model.FinishQuizResult
import com.lorvilia.game.data.model.GemSinks
import com.lorvilia.game.data.model.GlobalBoard
import com.lorvilia.game.data.model.Grade
import com.lorvilia.game.data.model.IabQuoteRequest
import com.lorvilia.game.data.model.IabQuoteResult
import com.lorvilia.game.data.model.InsightsAnalysis
import com.lorvilia.game.data.model.JoinClassRequest
import com.lorvilia.game.data.model.LatestAppVersion
import com.lorvilia.game.data.model.LedgerEntry
import com.lorvilia.game.data.model.LogoutRequest
import com.lorvilia.game.data.model.MatchSummary
import com.lorvilia.game.data.model.MatchView
import com.lorvilia.game.data.model.MatchmakeRequest
import com.lorvilia.game.data.model.MissionProgress
import com.lorvilia.game.data.model.MyReport
import com.lorvilia.game.data.model.MySubmission
import com.lorvilia.game.data.model.Notification
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.OnlineStats
import com.lorvilia.game.data.model.Paginated
import com.lorvilia.game.data.model.PickCategoryRequest
import com.lorvilia.game.data.model.PracticeBoosterRequest
import com.lorvilia.game.data.model.PracticeBoosterResult
import com.lorvilia.game.data.model.Product
import com.lorvilia.game.data.model.Profile
import com.lorvilia.game.data.model.ProgressGapResult
import com.lorvilia.game.data.model.PsychTestResultBody
import com.lorvilia.game.data.model.PsychTestResultView
import com.lorvilia.game.data.model.PurchaseAvatarRequest
import com.lorvilia.game.data.model.QuestionFlag
import com.lorvilia.game.data.model.QuizHistoryItem
import com.lorvilia.game.data.model.RateDifficultyRequest
import com.lorvilia.game.data.model.RateDifficultyResult
import com.lorvilia.game.data.model.ReferralInfo
import com.lorvilia.game.data.model.RefreshRequest
import com.lorvilia.game.data.model.RefreshResponse
import com.lorvilia.game.data.model.RegisterDeviceTokenRequest
import com.lorvilia.game.data.model.RenameClassRequest
import com.lorvilia.game.data.model.ReportQuestionRequest
import com.lorvilia.game.data.model.RequestMatchResult
import com.lorvilia.game.data.model.RequestOtpRequest
import com.lorvilia.game.data.model.RequestOtpResponse
import com.lorvilia.game.data.model.RespondClassInviteRequest
import com.lorvilia.game.data.model.ReviewAnswerRequest
import com.lorvilia.game.data.model.ReviewAnswerResult
import com.lorvilia.game.data.model.ReviewCount
import com.lorvilia.game.data.model.ReviewDueResult
import com.lorvilia.game.data.model.RewardBundle
import com.lorvilia.game.data.model.RewardedAdRequest
import com.lorvilia.game.data.model.RewardedAdResult
import com.lorvilia.game.data.model.RewardedAdStartResult
import com.lorvilia.game.data.model.SendDuelMessageRequest
import com.lorvilia.game.data.model.SetGradeRequest
import com.lorvilia.game.data.model.StartQuizRequest
import com.lorvilia.game.data.model.StartQuizResult
import com.lorvilia.game.data.model.StepNode
import com.lorvilia.game.data.model.StreakInfo
import com.lorvilia.game.data.model.Subject
import com.lorvilia.game.data.model.SubmitQuestionRequest
import com.lorvilia.game.data.model.SubmitQuestionResult
import com.lorvilia.game.data.model.SubmitScoreRequest
import com.lorvilia.game.data.model.SupportMessage
import com.lorvilia.game.data.model.SupportMessageRequest
import com.lorvilia.game.data.model.Tournament
import com.lorvilia.game.data.model.TournamentEntry
import com.lorvilia.game.data.model.UnlockReactionRequest
import com.lorvilia.game.data.model.UnreadCount
import com.lorvilia.game.data.model.UpdateProfileRequest
import com.lorvilia.game.data.model.UsageBeatBody
import com.lorvilia.game.data.model.UsageBeatResult
import com.lorvilia.game.data.model.UserQuestionReportRequest
import com.lorvilia.game.data.model.UserQuestionReportResult
import com.lorvilia.game.data.model.VerifyIabRequest
import com.lorvilia.game.data.model.VerifyIabResult
import com.lorvilia.game.data.model.VerifyOtpRequest
import com.lorvilia.game.data.model.VerifyOtpResponse
import com.lorvilia.game.data.model.WalletBalances
import com.lorvilia.game.data.model.ZibalRequest
import com.lorvilia.game.data.model.ZibalRequestResult
import com.lorvilia.game.data.model.ZibalStatus
import com.google.gson.JsonElement

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The mobile API client: Retrofit definitions of the backend's REST routes.
 */
interface ApiService {

    // ── Auth (OTP) ──────────────────────────────────────────────────────────

    @POST("v1/auth/otp/request")
    suspend fun requestOtp(@Body body: RequestOtpRequest): Response<RequestOtpResponse>

    /**
     * Shares the v1/auth/otp prefix with requestOtp. A rejected code still arrives as a Response,
     * so callers must check isSuccessful before reading body().
     */
    @POST("v1/auth/otp/verify")
    suspend fun verifyOtp(@Body body: VerifyOtpRequest): Response<VerifyOtpResponse>

    /**
     * The signature adds no header, so the refresh token can travel only in RefreshRequest. Any
     * Authorization header comes from the client this interface is built into.
     */
    @POST("v1/auth/refresh")
    suspend fun refreshToken(@Body body: RefreshRequest): Response<RefreshResponse>

    /**
     * The reply is only an OkResponse acknowledgement, the same type used by decline, mark-read
     * and other fire-and-acknowledge routes.
     */
    @POST("v1/auth/logout")
    suspend fun logout(@Body body: LogoutRequest): Response<OkResponse>

    // ── Profile ─────────────────────────────────────────────────────────────

    @GET("v1/profile/me")
    suspend fun getProfile(): Response<Profile>

    /**
     * Shares v1/profile/me with getProfile. Because it replies with the full Profile, a cached
     * copy can be replaced without a second GET.
     */
    @PATCH("v1/profile/me")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<Profile>

    /**
     * Grade changes go through their own POST path instead of updateProfile, and this route also
     * answers with the whole Profile.
     */
    @POST("v1/profile/grade")
    suspend fun setGrade(@Body body: SetGradeRequest): Response<Profile>

    // ── Curriculum ──────────────────────────────────────────────────────────

    @GET("v1/content/grades")
    suspend fun getGrades(): Response<List<Grade>>

    /**
     * Takes no parameters, like getGrades; filtering by grade happens only in getCourses.
     */
    @GET("v1/content/subjects")
    suspend fun getSubjects(): Response<List<Subject>>

    /**
     * gradeId is non-null, so the query is always sent; for example, an id of 7 produces
     * v1/content/courses?gradeId=7.
     */
    @GET("v1/content/courses")
    suspend fun getCourses(@Query("gradeId") gradeId: String): Response<List<Course>>

    /**
     * courseId fills {id}, and Retrofit percent-encodes it, so a slash inside an id cannot split
     * the path into extra segments.
     */
    @GET("v1/content/course/{id}/tree")
    suspend fun getCourseTree(@Path("id") courseId: String): Response<CourseTree>

    // ── Progression / map ───────────────────────────────────────────────────

    @POST("v1/progression/enroll")
    suspend fun enroll(@Body body: EnrollRequest): Response<CourseEnrollment>

    /**
     * Takes the same kind of course id as getCourseTree, but sends it as a query value instead of
     * a path segment.
     */
    @GET("v1/progression/map")
    suspend fun getMap(@Query("courseId") courseId: String): Response<List<StepNode>>

    /**
     * Takes no arguments, so whose gap is reported depends only on what the request carries
     * outside this signature.
     */
    @GET("v1/progression/progress-gap")
    suspend fun progressGap(): Response<ProgressGapResult>

    // ── Practice ────────────────────────────────────────────────────────────

    @POST("v1/practice/start")
    suspend fun practiceStart(@Body body: StartQuizRequest): Response<StartQuizResult>

    /**
     * Start, answer and finish are separate POSTs under v1/practice. The interface keeps no quiz
     * state between them, so the bodies must carry whatever ties an answer to its session.
     */
    @POST("v1/practice/answer")
    suspend fun practiceAnswer(@Body body: AnswerQuizRequest): Response<AnswerQuizResult>

    /**
     * Finishing is its own POST, separate from answering, and returns a FinishQuizResult that
     * differs from the per-answer AnswerQuizResult.
     */
    @POST("v1/practice/finish")
    suspend fun practiceFinish(@Body body: FinishQuizRequest): Response<FinishQuizResult>

    /**
     * The practice booster is a POST of its own, not part of the answer route, so using a booster
     * and answering are separate round trips.
     */
    @POST("v1/practice/booster")
    suspend fun practiceBooster(@Body body: PracticeBoosterRequest): Response<PracticeBoosterResult>

    /**
     * Defaults are page=1, limit=20 and q=null. Retrofit omits null query values, so
     * practiceHistory() requests ?page=1&limit=20, and the reply is wrapped in Paginated.
     */
    @GET("v1/practice/history")
    suspend fun practiceHistory(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("q") q: String? = null,
    ): Response<Paginated<QuizHistoryItem>>

    // ── Wallet ──────────────────────────────────────────────────────────────

    @GET("v1/wallet/balance")
    suspend fun walletBalances(): Response<WalletBalances>

    /**
     * A null currency leaves that parameter out. For example, walletHistory() sends only take=50,
     * and walletHistory("gem", 10) sends currency=gem&take=10.
     */
    @GET("v1/wallet/history")
    suspend fun walletHistory(
        @Query("currency") currency: String? = null,
        @Query("take") take: Int = 50,
    ): Response<List<LedgerEntry>>

    // ── Engagement ──────────────────────────────────────────────────────────

    @GET("v1/engagement/streak")
    suspend fun streak(): Response<StreakInfo>

    /**
     * This route only reads missions; claiming is a separate POST per mission id below.
     */
    @GET("v1/engagement/missions")
    suspend fun missions(): Response<List<MissionProgress>>

    /**
     * missionId fills {id}, so each claim is its own request. The reply is a RewardBundle, not the
     * mission list, so seeing updated missions takes another missions() call.
     */
    @POST("v1/engagement/missions/{id}/claim")
    suspend fun claimMission(@Path("id") missionId: String): Response<RewardBundle>

    /**
     * A read-only list of AchievementView entries, with no paging parameters.
     */
    @GET("v1/engagement/achievements")
    suspend fun achievements(): Response<List<AchievementView>>

    // ── Leaderboards ────────────────────────────────────────────────────────

    @GET("v1/leaderboard/league")
    suspend fun league(): Response<CohortView>

    /**
     * limit defaults to 50 and is always sent, even when the caller passes nothing.
     */
    @GET("v1/leaderboard/global")
    suspend fun globalBoard(@Query("limit") limit: Int = 50): Response<GlobalBoard>

    // ── Shop / IAP / payments ───────────────────────────────────────────────

    @GET("v1/shop/products")
    suspend fun products(
        @Query("provider") provider: String? = null,
    ): Response<List<Product>>

    /**
     * The quote and verify steps are separate POSTs under v1/payments/iab, and nothing in these
     * signatures links them. Any connection between a quote and its verification has to travel in
     * the request bodies.
     */
    @POST("v1/payments/iab/quote")
    suspend fun quoteIab(@Body body: IabQuoteRequest): Response<IabQuoteResult>

    /**
     * Verification returns a VerifyIabResult, a different type from the quote result, so the two
     * steps need separate handling of their replies.
     */
    @POST("v1/payments/iab/verify")
    suspend fun verifyIab(@Body body: VerifyIabRequest): Response<VerifyIabResult>

    /**
     * Both rewarded-ad routes take the same RewardedAdRequest type but return different result
     * types. The start route sits one path segment deeper.
     */
    @POST("v1/payments/rewarded-ad")
    suspend fun rewardedAd(@Body body: RewardedAdRequest): Response<RewardedAdResult>

    /**
     * Shares its request type with rewardedAd, so the same body shape can be sent to both routes.
     */
    @POST("v1/payments/rewarded-ad/start")
    suspend fun rewardedAdStart(@Body body: RewardedAdRequest): Response<RewardedAdStartResult>

    /**
     * Posts a ZibalRequest body and gets back a ZibalRequestResult; the status lookup below is a
     * separate GET.
     */
    @POST("v1/payments/zibal/request")
    suspend fun zibalRequest(@Body body: ZibalRequest): Response<ZibalRequestResult>

    /**
     * trackId is non-null, so it is always sent as ?trackId=..., URL-encoded by Retrofit.
     */
    @GET("v1/payments/zibal/status")
    suspend fun zibalStatus(@Query("trackId") trackId: String): Response<ZibalStatus>

    /**
     * Buying returns a single BoosterInventory, while boostersInventory returns a list of them.
     */
    @POST("v1/boosters/buy")
    suspend fun boostersBuy(@Body body: BuyBoosterRequest): Response<BoosterInventory>

    // ── Notifications ───────────────────────────────────────────────────────

    @GET("v1/notifications")
    suspend fun notifications(
        @Query("unreadOnly") unreadOnly: Boolean = false,
    ): Response<List<Notification>>

    /**
     * id fills the path, and the reply is only an acknowledgement, so an unread count shown
     * elsewhere has to be fetched again.
     */
    @POST("v1/notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: String): Response<OkResponse>

    /**
     * Registration answers with the Device record, not an OkResponse.
     */
    @POST("v1/notifications/device-token")
    suspend fun registerDeviceToken(@Body body: RegisterDeviceTokenRequest): Response<Device>

    // ── Duel (matchmake / challenge / respond / forfeit / rematch) ──────────

    @POST("v1/duel/matchmake")
    suspend fun duelMatchmake(@Body body: MatchmakeRequest): Response<RequestMatchResult>

    /**
     * Uses DELETE on the same path as duelMatchmake and sends no body. The Unit body type means
     * only the status code carries information.
     */
    @DELETE("v1/duel/matchmake")
    suspend fun duelCancelMatchmake(): Response<Unit>

    /**
     * Matchmake, challenge, accept and rematch all return RequestMatchResult, so one handler can
     * process the outcome of any of them.
     */
    @POST("v1/duel/challenge")
    suspend fun duelChallenge(@Body body: ChallengeRequest): Response<RequestMatchResult>

    /**
     * Accept and decline differ in reply: accept yields a RequestMatchResult, while decline yields
     * only an acknowledgement.
     */
    @POST("v1/duel/{id}/accept")
    suspend fun duelAccept(@Path("id") id: String): Response<RequestMatchResult>

    /**
     * id is percent-encoded into {id}; the reply carries no match data.
     */
    @POST("v1/duel/{id}/decline")
    suspend fun duelDecline(@Path("id") id: String): Response<OkResponse>

    /**
     * pick, forfeit and booster return the same MatchView type, so their replies can replace this
     * call's result directly.
     */
    @GET("v1/duel/{id}")
    suspend fun duelGet(@Path("id") id: String): Response<MatchView>

    /**
     * Needs both the path id and a JSON body; neither parameter is nullable.
     */
    @POST("v1/duel/{id}/pick")
    suspend fun duelPick(@Path("id") id: String, @Body body: PickCategoryRequest): Response<MatchView>

    /**
     * Unlike pick, an answer returns DuelAnswerResult instead of the whole MatchView, so a caller
     * needing the full match state afterwards calls duelGet.
     */
    @POST("v1/duel/{id}/answer")
    suspend fun duelAnswer(
        @Path("id") id: String,
        @Body body: DuelAnswerRequest,
    ): Response<DuelAnswerResult>

    /**
     * Forfeit returns the MatchView after the action rather than an acknowledgement.
     */
    @POST("v1/duel/{id}/forfeit")
    suspend fun duelForfeit(@Path("id") id: String): Response<MatchView>

    /**
     * Rematch is keyed by the finished match's id and returns the same RequestMatchResult type as
     * a fresh matchmake.
     */
    @POST("v1/duel/{id}/rematch")
    suspend fun duelRematch(@Path("id") id: String): Response<RequestMatchResult>

    /**
     * Returns a plain list, not Paginated as practiceHistory does, so the reply has no total. page
     * and limit default to 1 and 20.
     */
    @GET("v1/duel")
    suspend fun duelList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
    ): Response<List<MatchSummary>>

    /** Waiting-player counts per course. */
    @GET("v1/duel/matchmake/waiting")
    suspend fun duelWaitingCounts(
        @Query("gradeId") gradeId: String,
        @Query("courseIds") courseIds: String,
    ): Response<Map<String, Int>>

    /**
     * Takes no parameters and answers with OnlineStats for the matchmaking pool.
     */
    @GET("v1/duel/matchmake/online-stats")
    suspend fun duelOnlineStats(): Response<OnlineStats>

    /**
     * The daily limit is a separate GET, so matchmaking itself does not report remaining duels
     * through these signatures.
     */
    @GET("v1/duel/matchmake/daily-limit")
    suspend fun duelDailyLimit(): Response<DailyDuelLimit>

    /**
     * Uses a booster in a duel match; the response carries the updated match.
     */
    @POST("v1/duel/{id}/booster")
    suspend fun duelBooster(
        @Path("id") id: String,
        @Body body: DuelBoosterRequest,
    ): Response<MatchView>

    /**
     * The reply is only an acknowledgement, not the message list. postClassChat, by contrast,
     * returns the chat list.
     */
    @POST("v1/duel/{id}/message")
    suspend fun duelSendMessage(
        @Path("id") id: String,
        @Body body: SendDuelMessageRequest,
    ): Response<OkResponse>

    /**
     * "requests" is a literal segment, so this is a distinct route even though duelGet's {id}
     * could also hold that word.
     */
    @GET("v1/duel/requests")
    suspend fun duelRequests(): Response<DuelRequests>

    // ── Class duel ──────────────────────────────────────────────────────────

    @GET("v1/duel/class-duel/info")
    suspend fun classDuelInfo(): Response<ClassDuelInfo>

    /**
     * Reuses MatchmakeRequest and RequestMatchResult from duelMatchmake but posts under
     * class-duel.
     */
    @POST("v1/duel/class-duel/matchmake")
    suspend fun classDuelMatchmake(@Body body: MatchmakeRequest): Response<RequestMatchResult>

    // ── Content requests ────────────────────────────────────────────────────

    @GET("v1/insights/content-requests")
    suspend fun contentRequests(): Response<List<ContentRequestView>>

    /**
     * Shares its path with contentRequests. The POST returns the single created
     * ContentRequestView, not the list.
     */
    @POST("v1/insights/content-requests")
    suspend fun requestContent(@Body body: ContentRequestBody): Response<ContentRequestView>

    /**
     * Although it sits among the content routes, its path is under v1/user-questions, beside
     * reportUserQuestion, and it uses GET.
     */
    @GET("v1/user-questions/{id}/can-report")
    suspend fun canReportUserQuestion(@Path("id") id: String): Response<CanReportResult>

    // ── Insights: usage ─────────────────────────────────────────────────────

    @POST("v1/insights/usage")
    suspend fun usageBeat(@Body body: UsageBeatBody): Response<UsageBeatResult>

    // ── Support thread ──────────────────────────────────────────────────────

    @GET("v1/support/messages")
    suspend fun supportMessages(): Response<List<SupportMessage>>

    /**
     * Returns an UnreadCount object rather than a bare number.
     */
    @GET("v1/support/unread")
    suspend fun supportUnread(): Response<UnreadCount>

    /**
     * Returns the whole thread as a list, so the reply can replace the result of supportMessages
     * without another GET.
     */
    @POST("v1/support/messages")
    suspend fun sendSupportMessage(@Body body: SupportMessageRequest): Response<List<SupportMessage>>

    /**
     * Fetched with no parameters; the returned AppConfig has no id or version query attached.
     */
    @GET("v1/app/config")
    suspend fun appConfig(): Response<AppConfig>

    // ── Tournaments ─────────────────────────────────────────────────────────

    @GET("v1/tournaments")
    suspend fun tournaments(): Response<List<Tournament>>

    /**
     * id fills the path, and the reply is the TournamentEntry, not the updated Tournament.
     */
    @POST("v1/tournaments/{id}/join")
    suspend fun joinTournament(@Path("id") id: String): Response<TournamentEntry>

    // ── Review / tournament scores ──────────────────────────────────────────

    @GET("v1/review/due")
    suspend fun reviewDue(@Query("limit") limit: Int = 20): Response<ReviewDueResult>

    /**
     * Each review answer is posted separately; the due list from reviewDue is not returned with
     * it.
     */
    @POST("v1/review/answer")
    suspend fun reviewAnswer(@Body body: ReviewAnswerRequest): Response<ReviewAnswerResult>

    /**
     * Gives the review count without fetching items, unlike reviewDue, whose limit defaults to 20.
     */
    @GET("v1/review/count")
    suspend fun reviewCount(): Response<ReviewCount>

    /**
     * Combines a tournament id in the path with a score body, and the reply is only an
     * acknowledgement.
     */
    @POST("v1/tournaments/{id}/score")
    suspend fun submitTournamentScore(
        @Path("id") id: String,
        @Body body: SubmitScoreRequest,
    ): Response<OkResponse>

    // ── Awards ──────────────────────────────────────────────────────────────

    @GET("v1/awards/me")
    suspend fun myAwards(): Response<AwardsMe>

    // ── Rating / reporting ──────────────────────────────────────────────────

    @POST("v1/user-questions/{id}/difficulty")
    suspend fun rateQuestionDifficulty(
        @Path("id") id: String,
        @Body body: RateDifficultyRequest,
    ): Response<RateDifficultyResult>

    /**
     * Has no id in the path, so the target question must be identified inside
     * ReportQuestionRequest. reportUserQuestion, by contrast, takes the id in the path.
     */
    @POST("v1/report")
    suspend fun reportQuestion(@Body body: ReportQuestionRequest): Response<QuestionFlag>

    /**
     * Uses the same {id} path scheme as canReportUserQuestion and rateQuestionDifficulty.
     */
    @POST("v1/user-questions/{id}/report")
    suspend fun reportUserQuestion(
        @Path("id") id: String,
        @Body body: UserQuestionReportRequest,
    ): Response<UserQuestionReportResult>

    /**
     * Lists the caller's own submissions; "mine" is a literal segment.
     */
    @GET("v1/user-questions/mine/submissions")
    suspend fun myQuestionSubmissions(): Response<List<MySubmission>>

    /**
     * A companion list to myQuestionSubmissions, typed as MyReport.
     */
    @GET("v1/user-questions/mine/reports")
    suspend fun myQuestionReports(): Response<List<MyReport>>

    /**
     * Submission posts a body with no path id and returns a SubmitQuestionResult.
     */
    @POST("v1/user-questions/submit")
    suspend fun submitQuestion(@Body body: SubmitQuestionRequest): Response<SubmitQuestionResult>

    @POST("v1/profile/avatar/custom")
    @Multipart
    suspend fun uploadCustomAvatar(@Part file: MultipartBody.Part): Response<Profile>

    // ── Class (create/join/manage) ──────────────────────────────────────────

    @GET("v1/profile/schools")
    suspend fun schools(@Query("city") city: String): Response<List<String>>

    /**
     * city and school are both required, so classes("A", "B") requests
     * v1/profile/classes?city=A&school=B.
     */
    @GET("v1/profile/classes")
    suspend fun classes(
        @Query("city") city: String,
        @Query("school") school: String,
    ): Response<List<String>>

    /**
     * Joining returns the updated Profile, not ClassInfo.
     */
    @POST("v1/profile/class/join")
    suspend fun joinClass(@Body body: JoinClassRequest): Response<Profile>

    /**
     * Leave is a POST to class/leave, while deleteClass is a DELETE on v1/profile/class; both
     * reply with the Profile.
     */
    @POST("v1/profile/class/leave")
    suspend fun leaveClass(): Response<Profile>

    /**
     * Shares its path with renameClass, which is a PATCH, so only the HTTP method distinguishes
     * the two.
     */
    @DELETE("v1/profile/class")
    suspend fun deleteClass(): Response<Profile>

    /**
     * Class details come back as ClassInfo, the same type that setClassAvatar and renameClass
     * return.
     */
    @GET("v1/profile/class/info")
    suspend fun getClassInfo(): Response<ClassInfo>

    /**
     * PATCH with a body; the reply is the full ClassInfo, so it can replace a cached copy.
     */
    @PATCH("v1/profile/class/avatar")
    suspend fun setClassAvatar(@Body body: ClassAvatarRequest): Response<ClassInfo>

    /**
     * Shares its path with deleteClass and differs only by the PATCH method.
     */
    @PATCH("v1/profile/class")
    suspend fun renameClass(@Body body: RenameClassRequest): Response<ClassInfo>

    /**
     * The reply is a raw JsonElement, not a model, so the caller must check its shape (object,
     * primitive, etc.) before reading a code from it.
     */
    @POST("v1/profile/class/code")
    suspend fun generateClassCode(): Response<JsonElement>

    /**
     * Returns the same List<ClassMember> type as removeClassMember.
     */
    @GET("v1/profile/class/members")
    suspend fun getClassMembers(): Response<List<ClassMember>>

    /**
     * after is optional, and null omits the query. Passing a value sends ?after=value to request
     * messages following it.
     */
    @GET("v1/profile/class/chat")
    suspend fun classChat(@Query("after") after: String? = null): Response<List<ClassMessage>>

    /**
     * Like sendSupportMessage, posting returns the message list, not just the new message.
     */
    @POST("v1/profile/class/chat")
    suspend fun postClassChat(@Body body: ClassChatRequest): Response<List<ClassMessage>>

    /**
     * GET and POST share the invites path; the POST returns a ClassInviteResult.
     */
    @GET("v1/profile/class/invites")
    suspend fun classInvites(): Response<List<ClassInviteView>>

    /**
     * Sending an invite and responding to one both reply with ClassInviteResult.
     */
    @POST("v1/profile/class/invites")
    suspend fun inviteToClass(@Body body: ClassInviteRequest): Response<ClassInviteResult>

    /**
     * The invite id goes in the path and the answer in RespondClassInviteRequest; both are
     * required.
     */
    @POST("v1/profile/class/invites/{id}/respond")
    suspend fun respondClassInvite(
        @Path("id") id: String,
        @Body body: RespondClassInviteRequest,
    ): Response<ClassInviteResult>

    // ── Class battles ───────────────────────────────────────────────────────

    @GET("v1/profile/class/leaderboard")
    suspend fun getClassLeaderboard(): Response<List<ClassLeaderboardEntry>>

    /**
     * memberId fills {memberId}, and the reply is a member list of the same type as
     * getClassMembers.
     */
    @DELETE("v1/profile/class/members/{memberId}")
    suspend fun removeClassMember(@Path("memberId") memberId: String): Response<List<ClassMember>>

    /**
     * Unlocking a reaction returns the whole Profile.
     */
    @POST("v1/profile/reactions/unlock")
    suspend fun unlockReaction(@Body body: UnlockReactionRequest): Response<Profile>

    /**
     * Purchases return the updated Profile, like the other profile purchases.
     */
    @POST("v1/profile/avatar")
    suspend fun purchaseAvatar(@Body body: PurchaseAvatarRequest): Response<Profile>

    /**
     * Sends no body, so what is bought depends only on this path.
     */
    @POST("v1/profile/avatar-slot")
    suspend fun buyAvatarSlot(): Response<Profile>

    /**
     * Read-only GemSinks lookup with no parameters.
     */
    @GET("v1/profile/gem-sinks")
    suspend fun gemSinks(): Response<GemSinks>

    /**
     * create, get, join, cancel and leave all return ClassBattle, so their replies share one
     * handling path.
     */
    @POST("v1/class-battles")
    suspend fun createClassBattle(@Body body: CreateClassBattleRequest): Response<ClassBattle>

    /**
     * Unlike the other class-battle routes, this one returns a separate CurrentClassBattle type
     * and takes no id.
     */
    @GET("v1/class-battles/current")
    suspend fun currentClassBattle(): Response<CurrentClassBattle>

    /**
     * "current" is a literal segment, so currentClassBattle is a different route even though {id}
     * could hold that word.
     */
    @GET("v1/class-battles/{id}")
    suspend fun getClassBattle(@Path("id") id: String): Response<ClassBattle>

    /**
     * Join, cancel and leave are POSTs keyed by the battle id in the path, with no body.
     */
    @POST("v1/class-battles/{id}/join")
    suspend fun joinClassBattle(@Path("id") id: String): Response<ClassBattle>

    /**
     * Cancel returns the ClassBattle after the call, not an acknowledgement.
     */
    @POST("v1/class-battles/{id}/cancel")
    suspend fun cancelClassBattle(@Path("id") id: String): Response<ClassBattle>

    /**
     * Leave also replies with the ClassBattle.
     */
    @POST("v1/class-battles/{id}/leave")
    suspend fun leaveClassBattle(@Path("id") id: String): Response<ClassBattle>

    /**
     * store is optional and omitted when null.
     */
    @GET("v1/referral/me")
    suspend fun referralInfo(@Query("store") store: String? = null): Response<ReferralInfo>

    /**
     * Applying a referral yields only an acknowledgement.
     */
    @POST("v1/referral/apply")
    suspend fun applyReferral(@Body body: ApplyReferralRequest): Response<OkResponse>

    /**
     * past is a nullable Int: null leaves it out, and any number is sent as ?past=n.
     */
    @GET("v1/campaigns")
    suspend fun campaigns(@Query("past") past: Int? = null): Response<List<CampaignView>>

    /**
     * The detail view uses its own CampaignDetail type, separate from the list's CampaignView.
     */
    @GET("v1/campaigns/{id}")
    suspend fun campaign(@Path("id") id: String): Response<CampaignDetail>

    /**
     * Sends no body; the route name alone tells the server what happened, and the reply is an
     * acknowledgement.
     */
    @POST("v1/engagement/missions/bale-joined")
    suspend fun missionBaleJoined(): Response<OkResponse>

    /**
     * Takes no parameters, so the reply is the same LatestAppVersion for whichever build calls it.
     */
    @GET("v1/app/version")
    suspend fun latestAppVersion(): Response<LatestAppVersion>

    // ── Insights console ────────────────────────────────────────────────────

    @GET("v1/insights/analysis")
    suspend fun insightsAnalysis(): Response<InsightsAnalysis>

    /**
     * Lists saved test results; saving goes through savePsychTest.
     */
    @GET("v1/insights/tests")
    suspend fun psychTests(): Response<List<PsychTestResultView>>

    /**
     * PUT keyed by kind in the path, so saving the same kind twice targets the same URL.
     */
    @PUT("v1/insights/tests/{kind}")
    suspend fun savePsychTest(
        @Path("kind") kind: String,
        @Body body: PsychTestResultBody,
    ): Response<PsychTestResultView>

    // ── Boosters (inventory / catalog) ──────────────────────────────────────

    @GET("v1/boosters/inventory")
    suspend fun boostersInventory(): Response<List<BoosterInventory>>

    /**
     * The catalog lists BoosterDef definitions, while boostersInventory lists BoosterInventory
     * entries and boostersBuy returns a single entry.
     */
    @GET("v1/boosters/catalog")
    suspend fun boostersCatalog(): Response<List<BoosterDef>>
}
