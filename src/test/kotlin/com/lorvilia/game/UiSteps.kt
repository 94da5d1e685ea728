package com.lorvilia.game

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.lorvilia.game.di.ServiceLocator
import com.lorvilia.game.ui.theme.LorviliaTheme
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** A compose rule on a plain activity. */
fun appComposeRule() = createAndroidComposeRule(ComponentActivity::class.java)

/**
 * Signs a new grade-7 player in as [name] through the app's own repositories, hands the player's
 * id to [setUp] while holding the stand-in world's lock, and shows [content] in the app's dark
 * theme. Returns the player's id.
 */
fun AndroidComposeTestRule<*, ComponentActivity>.showSignedIn(
    name: String,
    setUp: (String) -> Unit = {},
    content: @Composable () -> Unit,
): String {
    val id = TestServer.signIn(activity.application as MyApp, gradeId = "g7", name = name)
    val world = TestServer.use().world
    synchronized(world) { setUp(id) }
    setContent { LorviliaTheme(true) { content() } }
    return id
}

/** Waits until the app has settled and some node shows [text], scrolling lazy lists to it. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(5_000) { settled() && reveal(hasText(text, substring = true)) }

/**
 * Lets compose and the main looper go idle, so that effects of a recomposition have started their
 * server calls, and tells whether the app has settled: none of its server calls is queued or
 * running, and the main looper holds nothing they handed it. A reply that lands later would change
 * the screen under the test's next step.
 */
private fun ComposeTestRule.settled(): Boolean {
    waitForIdle()
    val looper = shadowOf(Looper.getMainLooper())
    val locator = ApplicationProvider.getApplicationContext<MyApp>().serviceLocator
    val client = ServiceLocator::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(locator) as OkHttpClient
    return client.dispatcher.queuedCallsCount() + client.dispatcher.runningCallsCount() == 0 && looper.isIdle
}

/** Whether a node matches, after scrolling the lazy lists to it: they compose only what shows. */
private fun ComposeTestRule.reveal(matcher: SemanticsMatcher): Boolean {
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
        val lists = onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.forEach { i -> runCatching { lists[i].performScrollToNode(matcher) } }
    }
    return onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
}

/** Waits for work that ends on the main thread, such as a view model's server call, until the app has settled. */
fun ComposeTestRule.awaitTrue(condition: () -> Boolean) = waitUntil(5_000) { settled() && condition() }

/** Clicks the node showing [text] once it shows, scrolled into view where it sits in a scrolling list. */
fun ComposeTestRule.click(text: String, substring: Boolean = false) = click(hasText(text, substring))

/** Clicks the node [matcher] finds (the first of them, with [first]) once the app has settled and it shows, scrolled into view where it sits in a scrolling list. */
fun ComposeTestRule.click(matcher: SemanticsMatcher, first: Boolean = false): SemanticsNodeInteraction {
    waitUntil(5_000) { settled() && reveal(matcher) }
    return (if (first) onAllNodes(matcher).onFirst() else onNode(matcher)).apply { runCatching { performScrollTo() } }.performClick()
}

/** The text field labelled [label]. */
fun ComposeTestRule.field(label: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(label, substring = true))
