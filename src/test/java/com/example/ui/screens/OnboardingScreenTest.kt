/*
 * Tests onboarding in MainActivity under Robolectric. The order-0 rule resets TestHost to a phone
 * with no usage access and one finished Chat session, before the order-1 compose rule launches the
 * activity. The test taps the grant button and checks that the settings intent was sent. It then
 * grants access and brings the activity back to RESUMED, polling until Chat shows.
 */
package com.example.ui.screens

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class OnboardingScreenTest {
    @get:Rule(order = 0)
    val noAccess = object : ExternalResource() {
        override fun before() {
            TestHost.reset()
            TestHost.setUsageAccess(false)
            TestHost.installApp("org.test.chat", "Chat")
            TestHost.addSession("org.test.chat", System.currentTimeMillis() - 2_000, System.currentTimeMillis() - 1_000)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun buttonOpensUsageAccessSettingsAndGrantedAccessShowsSyncedTabs() {
        compose.onNodeWithText("Welcome to TimeTrack").assertExists()
        compose.onNodeWithText("GRANT USAGE ACCESS").performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)

        // Back from the settings with access granted: onResume rechecks it and syncs once.
        TestHost.setUsageAccess(true)
        // Dropping to STARTED pauses the activity, so going back to RESUMED runs onResume again,
        // as returning from settings would.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        val deadline = System.currentTimeMillis() + 10_000
        // The loop polls every 20 ms and fails after 10 s, because the sync may land after a
        // single waitForIdle returns.
        while (compose.onAllNodesWithText("Chat").fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "the synced app never showed" }
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }
}
