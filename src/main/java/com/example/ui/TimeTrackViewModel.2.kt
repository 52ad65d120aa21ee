package com.example.ui

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.db.AppDatabase
import com.example.data.repository.TimeTrackRepository
import com.example.service.AiInsightsService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimeTrackViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)
    private val repository = TimeTrackRepository(
        application = application,
        appInfoDao = db.appInfoDao(),
        dailyUsageRecordDao = db.dailyUsageRecordDao(),
        appSessionDao = db.appSessionDao(),
        unlockEventDao = db.unlockEventDao(),
        categoryOverrideDao = db.categoryOverrideDao(),
        focusProfileDao = db.focusProfileDao()
    )

    private val _dashboardState = MutableStateFlow(DashboardState(isLoading = true))

    private suspend fun loadDashboardData() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        val todayStr = dateFormat.format(Date())
        
        // Calendar.add rolls over month and year boundaries, so on January 1 this yields December
        // 31 of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayStr = dateFormat.format(calendar.time)

        // 1. Fetch app infos map
        val appInfosList = repository.appInfoDao.getAllAppInfos()
        val appInfoMap = appInfosList.associateBy { it.packageName }

        // 2. Fetch daily records for today & yesterday
        val todayRecords = repository.dailyUsageRecordDao.getRecordsForDate(todayStr)
        val yesterdayRecords = repository.dailyUsageRecordDao.getRecordsForDate(yesterdayStr)

        val totalToday = todayRecords.sumOf { it.totalDurationMillis }
        val totalYesterday = yesterdayRecords.sumOf { it.totalDurationMillis }
        // With no usage recorded yesterday the change is reported as 0.0 rather than dividing by
        // zero. For example, 90 min today against 60 min yesterday gives +50.0.
        val diffPct = if (totalYesterday > 0) {
            ((totalToday - totalYesterday).toDouble() / totalYesterday.toDouble()) * 100.0
        } else 0.0

        // 3. Fetch filtered records based on selected range
        val selectedRange = _dashboardState.value.selectedRange
        val filteredRecords = when (selectedRange) {
            TimeRange.DAY -> todayRecords
            TimeRange.WEEK -> {
                val dates = getLastNDates(7)
                getRecordsForDates(dates)
            }
            TimeRange.MONTH -> {
                val dates = getLastNDates(30)
                getRecordsForDates(dates)
            }
        }

        // Group by packageName to aggregate total time
        val aggregatedMap = filteredRecords.groupBy { it.packageName }
        // Packages with no stored app info fall back to the package name, the "Other" category and
        // not installed. Apps with zero duration are dropped after sorting.
        val aggregatedApps = aggregatedMap.map { (pkg, records) ->
            val info = appInfoMap[pkg]
            AppUsageItem(
                packageName = pkg,
                appLabel = info?.appLabel ?: pkg,
                cachedIconPath = info?.cachedIconPath,
                category = info?.category ?: "Other",
                totalDurationMillis = records.sumOf { it.totalDurationMillis },
                openCount = records.sumOf { it.openCount },
                isCurrentlyInstalled = info?.isCurrentlyInstalled ?: false
            )
        }.sortedByDescending { it.totalDurationMillis }
         .filter { it.totalDurationMillis > 0 }

        val pickups = repository.getPickupsCountToday()
        val hourly = getHourlyActivityToday()

        val sharedPrefs = getApplication<Application>().getSharedPreferences("timetrack_settings", Context.MODE_PRIVATE)
        val isFocusModeEnabled = sharedPrefs.getBoolean("focus_mode_enabled", false)

        val allProfiles = repository.focusProfileDao.getAllProfiles()
        val activeProfileName = checkActiveProfile(allProfiles)

        // copy keeps aiForecast and anomalies from the previous state, so earlier AI results stay
        // visible until the background job replaces them.
        _dashboardState.value = _dashboardState.value.copy(
            totalToday = totalToday,
            totalYesterday = totalYesterday,
            diffPercentage = diffPct,
            selectedRange = selectedRange,
            aggregatedApps = aggregatedApps,
            pickups = pickups,
            hourlyActivity = hourly,
            isFocusModeEnabled = isFocusModeEnabled,
            profiles = allProfiles,
            activeProfileName = activeProfileName
        )

        // Trigger AI Usage Insights & Anomaly Explanations in background if AI Insights are enabled
        if (com.example.service.AiInsightsService.isAiEnabled(getApplication())) {
            // This runs after the dashboard state is published, so the dashboard does not wait for
            // AI calls. It uses update because other writes may happen meanwhile.
            viewModelScope.launch {
                try {
                    val currentAiForecast = _dashboardState.value.aiForecast
                    // The forecast is computed only once per ViewModel and is reused on later
                    // reloads.
                    if (currentAiForecast == null) {
                        // Fetch last 14 days records totals
                        val last14Dates = getLastNDates(14)
                        // This makes one query per day. Days with no records add 0 to the list of
                        // 14 totals.
                        val last14TotalsList = last14Dates.map { date ->
                            val dayRecords = repository.dailyUsageRecordDao.getRecordsForDate(date)
                            dayRecords.sumOf { it.totalDurationMillis }
                        }
                        
                        val forecast = com.example.service.AiInsightsService.getUsageForecast(
                            getApplication(),
                            last14TotalsList,
                            totalToday
                        )
                        _dashboardState.update {
                            it.copy(aiForecast = forecast)
                        }
                    }

                    // Detect and explain anomalies for the top 5 apps in aggregatedApps
                    val detectedAnomalies = mutableListOf<String>()
                    for (app in aggregatedApps.take(5)) {
                        val pastUsageFlow = repository.dailyUsageRecordDao.getRecordsForPackage(app.packageName).firstOrNull()
                        val pastRecordsList = pastUsageFlow ?: emptyList()
                        // Today's record is excluded so the baseline covers past days only. At
                        // least 3 such days are required before comparing.
                        val pastRecords = pastRecordsList.filter { it.date != todayStr }
                        if (pastRecords.size >= 3) {
                            // The average is truncated to whole milliseconds. For example, with an
                            // average of 20 min, 45 min is flagged because it is over 10 min and
                            // over 40 min.
                            val avgDuration = pastRecords.map { it.totalDurationMillis }.average().toLong()
                            // If current duration is > 10 minutes and > 2.0x the historical average
                            if (app.totalDurationMillis > 10 * 60 * 1000L && app.totalDurationMillis > 2 * avgDuration) {
                                // Integer division floors the value, so 119,999 ms becomes 1
                                // minute.
                                val todayMins = app.totalDurationMillis / 60000L
                                val avgMins = avgDuration / 60000L
                                val explanation = com.example.service.AiInsightsService.explainAnomaly(
                                    getApplication(),
                                    app.appLabel,
                                    todayMins,
                                    avgMins
                                )
                                detectedAnomalies.add(explanation)
                            }
                        }
                    }
                    
                    // The list is replaced on every run, so an empty result clears earlier
                    // anomalies.
                    _dashboardState.update {
                        it.copy(anomalies = detectedAnomalies)
                    }
                } catch (e: Exception) {
                    // On any failure the state keeps whatever was already set, including a
                    // forecast stored before the error.
                    Log.e("TimeTrackVM", "Error loading AI insights", e)
                }
            }
        }
    }

}
