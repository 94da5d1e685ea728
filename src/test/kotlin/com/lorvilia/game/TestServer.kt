package com.lorvilia.game

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.stubserver.GameServer
import kotlinx.coroutines.runBlocking

/** The stand-in game server for the tests: started once, and the app's server setting pointed at it. */
object TestServer {
    private val server: GameServer by lazy { GameServer().start() }
    private var phones = 0

    /** Call before the app starts (a @BeforeClass), so MyApp's ServiceLocator reaches this server. */
    fun use(): GameServer = server.also { System.setProperty("lorvilia.serverUrl", it.baseUrl) }

    /** Signs a new player in through the app's own AuthRepository; with [gradeId], picks that grade too. */
    fun signIn(app: MyApp, gradeId: String? = null, name: String? = null): String = runBlocking {
        val phone = "0912555%04d".format(++phones)
        val locator = app.serviceLocator
        locator.authRepository.requestOtp(phone)
        val verified = locator.authRepository.verifyOtp(phone, server.world.otpCodes[phone]!!)
        check(verified is ApiResult.Success) { verified.toString() }
        if (name != null) locator.profileRepository.updateProfile(displayName = name)
        if (gradeId != null) locator.profileRepository.setGrade(gradeId)
        verified.data.user.id
    }
}
