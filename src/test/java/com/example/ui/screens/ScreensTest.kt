/*
 * Walks the main screens of MainActivity under Robolectric and checks that each tap changes
 * TimeTrackViewModel state, shared preferences or the visible text. The order-0 rule resets
 * TestHost before the order-1 compose rule starts the activity, so the app sees Chat and Game
 * installed, each with one session, from launch. Loading can finish late, so the tests wait with
 * waitFor, which polls a condition. For state that shows no text, the tests read the ViewModel
 * through the activity's provider.
 */
package com.example.ui.screens

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestHost
import com.example.ui.TimeRange
import com.example.ui.TimeTrackViewModel
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/** Each screen through MainActivity, on a phone with two apps used earlier today. */
@RunWith(AndroidJUnit4::class)
class ScreensTest {
    @get:Rule(order = 0)
    val phone = object : ExternalResource() {
        override fun before() {
            TestHost.reset()
            TestHost.installApp("org.test.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL)
            TestHost.installApp("org.test.game", "Game", ApplicationInfo.CATEGORY_GAME)
            val midnight = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            // Splitting the time since local midnight into quarters keeps both sessions within
            // today at any hour. At 08:00, quarter is 2 h, so Chat runs 02:00–04:00 and Game
            // 04:00–06:00.
            val quarter = (System.currentTimeMillis() - midnight) / 4
            TestHost.addSession("org.test.chat", midnight + quarter, midnight + 2 * quarter)
            TestHost.addSession("org.test.game", midnight + 2 * quarter, midnight + 3 * quarter)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read asks the provider again and gets the instance scoped to the activity,
     * created only if none exists yet.
     */
    private val viewModel get() = ViewModelProvider(compose.activity)[TimeTrackViewModel::class.java]

    /**
     * Idles compose before every check so recomposition settles, and checks at least once even if
     * the condition already holds. It sleeps 20 ms between tries and throws IllegalStateException
     * after 10 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "condition not met in 10 s" }
            Thread.sleep(20)
        }
    }

    /**
     * fetchSemanticsNodes gives an empty list when nothing matches, where assertExists would
     * throw, so the condition can be polled.
     */
    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun tabsSwitchAndAppRowOpensDetail() {
        waitForText("Chat")
        compose.onNodeWithText("Analytics").performClick()
        compose.onNodeWithText("Busiest day", substring = true).assertExists()
        compose.onNodeWithText("Archived").performClick()
        compose.onNodeWithText("No uninstalled apps with history").assertExists()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Strict mode").assertExists()
        compose.onNodeWithText("Dashboard").performClick()
        // performScrollTo brings the row into view before the tap, which should open the detail
        // screen showing Last 30 days.
        compose.onNodeWithText("Chat").performScrollTo().performClick()
        waitForText("Last 30 days")
        waitFor { viewModel.appDetailState.value?.packageName == "org.test.chat" }
    }

    @Test
    fun dashboardWeekSelectsRange() {
        waitForText("Chat")
        compose.onNodeWithText("Week").performClick()
        waitFor { viewModel.dashboardState.value.selectedRange == TimeRange.WEEK }
    }

    @Test
    fun analyticsMonthSelectsRange() {
        waitForText("Chat")
        compose.onNodeWithText("Analytics").performClick()
        compose.onNodeWithText("Month").performClick()
        waitFor { viewModel.analyticsState.value.selectedRange == TimeRange.MONTH }
    }

    @Test
    fun archivedListsAppUninstalledSinceRefreshAndOpensIt() {
        waitForText("Game")
        // The app goes away after the first load, then Refresh reloads, so Game keeps its history
        // without an installed package and belongs under Archived.
        TestHost.uninstallApp("org.test.game")
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.onNodeWithText("Archived").performClick()
        waitForText("Game")
        compose.onNodeWithText("Game").performClick()
        waitFor { viewModel.appDetailState.value?.packageName == "org.test.game" }
    }

    @Test
    fun settingsStrictModeSwitchWritesPreference() {
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Strict mode").performClick()
        // The preference is read right after the click, with no polling, so the switch's write
        // must be done by the time performClick returns.
        val prefs = TestHost.app.getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("strict_mode_enabled", false))
    }

    @Test
    fun detailLogSavesFrictionReason() {
        waitForText("Chat")
        compose.onNodeWithText("Chat").performScrollTo().performClick()
        waitForText("Reason")
        compose.onNodeWithText("Reason").performScrollTo().performTextInput("Bored")
        compose.onNodeWithText("Log").performScrollTo().performClick()
        // This wait ensures the log is saved before the text check; substring matching lets Bored
        // appear inside a longer line.
        waitFor { viewModel.appDetailState.value?.frictionLogs?.any { it.reason == "Bored" } == true }
        compose.onNodeWithText("Bored", substring = true).assertExists()
    }
}
