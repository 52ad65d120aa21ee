/*
 * Builds a compact JSON summary of the dashboard state, asks the AI service a question about it,
 * and writes the answer or the error text into the dashboard state. This function only ever clears
 * aiQueryLoading; setting it is left to the caller.
 */
package com.example.ui

import com.example.service.AiInsightsService
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun TimeTrackViewModel.answerAiQuery(state: DashboardState, question: String) {
    try {
        val dataObj = JSONObject()
        val appsArray = JSONArray()
        
        // Sends at most the first ten apps, in the order topApps already holds.
        for (app in state.topApps.take(10)) {
            val appJson = JSONObject()
            appJson.put("appLabel", app.appLabel)
            appJson.put("category", app.category)
            // Whole minutes, truncated by integer division: 119999 ms becomes 1.
            appJson.put("durationMins", app.totalDurationMillis / 60000L)
            appsArray.put(appJson)
        }
        dataObj.put("topApps", appsArray)
        // Today and yesterday totals use the same truncating minute conversion as the per-app
        // durations.
        dataObj.put("totalTodayMins", state.totalScreenTimeTodayMillis / 60000L)
        dataObj.put("totalYesterdayMins", state.totalScreenTimeYesterdayMillis / 60000L)
        dataObj.put("pickupsToday", state.pickupCountToday)
        
        // Suspends until the service returns the reply or throws.
        val response = AiInsightsService.askYourData(getApplication(), dataObj.toString(), question)
        
        _dashboardState.update { 
            it.copy(aiQueryLoading = false, aiQueryResponse = response)
        }
    } catch (e: Exception) {
        // Any exception still clears the loading flag; a null message shows as "Error: null".
        _dashboardState.update { 
            it.copy(aiQueryLoading = false, aiQueryResponse = "Error: ${e.localizedMessage}") 
        }
    }
}
