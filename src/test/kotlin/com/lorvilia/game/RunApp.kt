package com.lorvilia.game

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app in its host, Robolectric: MyApp and MainActivity against the stand-in game server,
 * driven by steps such as  click:Text  type:Label=value  shot:file.png  tree.
 * In a typed value, {otp} stands for the sign-in code the stand-in server sent.
 * Not a test (its name does not end in Test); tools/run-app.sh starts it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-mdpi")
class AppSession {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun session() {
        val steps = System.getProperty("app.script", "tree").split('\u0001').filter { it.isNotBlank() }
        for (step in steps) {
            println("> $step")
            when {
                step.startsWith("click:") -> rule.click(step.removePrefix("click:"))
                step.startsWith("type:") -> {
                    val (label, value) = step.removePrefix("type:").split('=', limit = 2)
                    rule.waitUntil(5_000) { runCatching { rule.field(label).fetchSemanticsNode() }.isSuccess }
                    // The stand-in server's sign-in code, which the sign-in screen shows as its test code.
                    val otp = Regex("کد تست: (\\d+)").find(rule.onRoot().printToString())?.groupValues?.get(1).orEmpty()
                    rule.field(label).performTextInput(value.replace("{otp}", otp))
                }
                step.startsWith("shot:") -> {
                    val view = rule.activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File(step.removePrefix("shot:")).apply { parentFile?.mkdirs() }
                        .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                step == "tree" -> println(rule.onRoot().printToString())
                else -> error("unknown step: $step")
            }
            rule.awaitTrue { true }
        }
    }
}

object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The stand-in server starts first; the server setting points the app at it.
        println("Stand-in game server at " + TestServer.use().baseUrl)
        System.setProperty("app.script", args.joinToString("\u0001"))
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
