/*
 * Sends screen-time figures to a chat-completion endpoint and returns the model's reply text. The
 * three public helpers only build a system prompt and a user message, converting milliseconds to
 * whole minutes. All of them go through chat, which reads the key and base URL from shared
 * preferences, posts one JSON request on the IO dispatcher and takes the first choice's message
 * content from the reply. A non-2xx status becomes an IllegalStateException carrying the server's
 * message, so callers need to catch it.
 */
package com.example.service

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * AI insights through Groq's OpenAI-compatible chat-completion API. The key and the on/off switch
 * are the user's settings; "groq_base_url" points the calls at another server (none in the UI).
 */
object AiInsightsService {
    private const val PREFS = "timetrack_settings"
    private const val DEFAULT_BASE_URL = "https://api.groq.com/openai/v1"
    private const val MODEL = "llama-3.3-70b-versatile"

    fun isAiEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing switch counts as enabled, as the settings screen shows it.
        return prefs.getBoolean("ai_insights_enabled", true) &&
            !prefs.getString("groq_api_key", "").isNullOrBlank()
    }

    suspend fun getUsageForecast(context: Context, last14DaysTotalsMillis: List<Long>, totalTodayMillis: Long): String {
        // Integer division truncates to whole minutes, so 5,399,999 ms becomes 89.
        val days = last14DaysTotalsMillis.joinToString(", ") { (it / 60000L).toString() }
        return chat(
            context,
            "You are a screen-time coach. Answer in at most three short sentences.",
            "My total screen time in minutes for each of the last 14 days: $days. " +
                "So far today: ${totalTodayMillis / 60000L} minutes. " +
                "Forecast my total for today and give one practical tip."
        )
    }

    suspend fun explainAnomaly(context: Context, appLabel: String, todayMins: Long, avgMins: Long): String =
        chat(
            context,
            "You are a screen-time coach. Answer in one or two short sentences.",
            "Today I used $appLabel for $todayMins minutes, while my daily average is $avgMins minutes. " +
                "Suggest a likely reason and one way to cut back."
        )

    /**
     * The whole JSON goes into the system prompt, and the question is sent unchanged as the user
     * message.
     */
    suspend fun askYourData(context: Context, dataJson: String, question: String): String =
        chat(
            context,
            "You answer questions about the user's screen time, using only this JSON data " +
                "(durations in minutes): $dataJson",
            question
        )

    private suspend fun chat(context: Context, system: String, user: String): String = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val apiKey = prefs.getString("groq_api_key", "") ?: ""
        // A blank stored URL falls back to the default, the same as a missing one.
        val baseUrl = prefs.getString("groq_base_url", null)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL
        val body = JSONObject()
            .put("model", MODEL)
            .put(
                "messages",
                JSONArray()
                    .put(JSONObject().put("role", "system").put("content", system))
                    .put(JSONObject().put("role", "user").put("content", user))
            )
        // Trailing slashes are stripped so that a base URL ending in / does not produce a double
        // slash before chat/completions.
        val connection = URL(baseUrl.trimEnd('/') + "/chat/completions").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // Connecting may take up to 15 s, and the read allows up to 60 s for the model's
            // reply.
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $apiKey")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            // Reading responseCode sends the request and waits for the status line.
            val code = connection.responseCode
            if (code !in 200..299) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // Uses error.message from an OpenAI-style error body. When the body is not that
                // JSON, the raw body is used instead, or "HTTP <code>" when the body is empty.
                val message = runCatching { JSONObject(error).getJSONObject("error").getString("message") }
                    .getOrDefault(error.ifBlank { "HTTP $code" })
                throw IllegalStateException("Groq API error $code: $message")
            }
            val answer = connection.inputStream.bufferedReader().use { it.readText() }
            // Takes only the first choice, and a reply missing choices, message or content throws
            // a JSONException.
            JSONObject(answer).getJSONArray("choices").getJSONObject(0)
                .getJSONObject("message").getString("content").trim()
        } finally {
            // Runs after success and after every exception alike.
            connection.disconnect()
        }
    }
}
