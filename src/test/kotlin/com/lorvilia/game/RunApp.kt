package com.lorvilia.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.espresso.Espresso
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app in its host, Robolectric: MyApp and MainActivity against the stand-in game server,
 * driven by steps such as  click:Text  type:Label=value  back  wait:5  shot:file.png  tree.
 * In a typed value, {otp} stands for the sign-in code the stand-in server sent to a phone typed before.
 * Not a test (its name does not end in Test); tools/run-app.sh starts it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Robolectric's default screen: on a set screen size, a dialog with a text field never idles (robolectric#8460).
@Config(qualifiers = "mdpi")
class AppSession {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lets [ms] pass for the app, as on a phone: its composition's clock and its main thread's, in
     * step with the real time of the server and of the app's calls to it.
     */
    private fun pass(ms: Long) = repeat((ms / 100).toInt()) {
        Thread.sleep(100)
        rule.mainClock.advanceTimeBy(100, ignoreFrameDuration = true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun session() {
        val steps = System.getProperty("app.script", "tree").split('\u0001').filter { it.isNotBlank() }
        val typed = mutableListOf<String>()
        for (step in steps) {
            println("> $step")
            when {
                step.startsWith("click:") -> step.removePrefix("click:").let { rule.click(hasText(it) or hasContentDescription(it), first = true) }
                step.startsWith("type:") -> {
                    val (label, value) = step.removePrefix("type:").split('=', limit = 2)
                    rule.waitUntil(5_000) { runCatching { rule.field(label).fetchSemanticsNode() }.isSuccess }
                    val world = TestServer.use().world
                    val otp = synchronized(world) { typed.asReversed().firstNotNullOfOrNull { world.otpCodes[it] } }.orEmpty()
                    typed += value.replace("{otp}", otp)
                    rule.field(label).performTextReplacement(typed.last())
                }
                step == "back" -> Espresso.pressBackUnconditionally()
                step.startsWith("wait:") -> pass(step.removePrefix("wait:").toLong() * 1000)
                step.startsWith("shot:") -> {
                    val view = rule.activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File(step.removePrefix("shot:")).apply { parentFile?.mkdirs() }
                        .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                step == "tree" -> println(rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
                else -> error("unknown step: $step")
            }
            rule.awaitTrue { true }
            pass(1000)
        }
    }

    companion object {
        /** The stand-in server starts first, in the app's host; the server setting points the app at it. */
        @JvmStatic
        @BeforeClass
        fun startServer() = println("Stand-in game server at " + TestServer.use().baseUrl)
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("app.script", args.joinToString("\u0001"))
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
