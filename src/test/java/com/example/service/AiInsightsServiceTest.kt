package com.example.service

import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestHost
import com.example.stubs.GroqStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AiInsightsServiceTest {
    private val groq = GroqStandIn()
    private val prefs get() = TestHost.app.getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)

    @Before
    fun pointAtStandIn() {
        prefs.edit().putString("groq_base_url", groq.baseUrl).putString("groq_api_key", "gsk_test").commit()
    }

    @After
    fun stop() = groq.close()

    @Test
    fun eachCallGetsTheAnswerToItsOwnPrompt() = runBlocking {
        val forecast = AiInsightsService.getUsageForecast(TestHost.app, List(14) { (it + 1) * 60_000L }, 45 * 60_000L)
        assertTrue(forecast, forecast.contains("last 14 days: 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14."))
        assertTrue(forecast, forecast.contains("So far today: 45 minutes"))

        val anomaly = AiInsightsService.explainAnomaly(TestHost.app, "YouTube", 95, 30)
        assertTrue(anomaly, anomaly.contains("YouTube for 95 minutes, while my daily average is 30 minutes"))

        val answer = AiInsightsService.askYourData(TestHost.app, """{"totalTodayMins":45}""", "Which app did I use most?")
        // The stand-in names the model and counts the messages (system + user) before the question.
        assertTrue(answer, answer.matches(Regex("""\[[\w.-]+, 2 messages] Which app did I use most\?""")))
    }

    @Test
    fun missingKeyThrowsTheServersMessage() {
        prefs.edit().putString("groq_api_key", "").commit()
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { AiInsightsService.askYourData(TestHost.app, "{}", "Why?") }
        }
        assertEquals("Groq API error 401: Invalid API Key", error.message)
    }

    @Test
    fun aiIsEnabledOnlyWithTheSwitchOnAndAKey() {
        assertTrue(AiInsightsService.isAiEnabled(TestHost.app))
        prefs.edit().putBoolean("ai_insights_enabled", false).commit()
        assertFalse(AiInsightsService.isAiEnabled(TestHost.app))
        prefs.edit().putBoolean("ai_insights_enabled", true).putString("groq_api_key", " ").commit()
        assertFalse(AiInsightsService.isAiEnabled(TestHost.app))
    }
}
